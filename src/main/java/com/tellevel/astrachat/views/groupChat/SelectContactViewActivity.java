/*
 * Lets the user choose contacts to add to a group chat, backed by a SelectContactModel and
 * injected commands. updateViewFromModel builds a SelectContactAdapter over the model's group,
 * contact list and server once, then attaches it to a SelectContactFragment, adding the fragment
 * if it is absent. selectContact and unSelectContact change the model's selection and invalidate
 * the menu, so the add item follows addSelectedContactCommand's state. Blocked contacts, and in
 * OTR-only mode contacts without OTR, are refused with a dialog. encrypt and decrypt toggle the
 * floating button and refresh the adapter.
 */
package com.tellevel.astrachat.views.groupChat;

import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.tellevel.astrachat.views.SelectItemViewActivity;
import com.tellevel.astrachat.views.contact.SelectContactAdapter;
import com.tellevel.astrachat.views.contact.SelectContactFragment;
import com.tellevel.mangga.AndroidApplication;

import models.SelectContactModel;

import app.notify.FragmentTransactions;

import java.util.LinkedHashSet;

import com.tellevel.stealth.R;

import unnamed.AppConfig;
import unnamed.Command;
import unnamed.CommandArgument;
import unnamed.Contact;
import unnamed.GroupChat;
import unnamed.ParameterCommand;
import unnamed.PersonalContact;

public class SelectContactViewActivity extends SelectItemViewActivity
{
    private SelectContactAdapter selectContactAdapter;
    private Command backCommand;
    private Command addSelectedContactCommand;
    private boolean isInitialized;
    private ParameterCommand unblockContactCommand;
    private SelectContactModel model;
    private FloatingActionButton fab;
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (this.selectContactAdapter != null)
        {
            this.selectContactAdapter.unregister();
            this.selectContactAdapter.release();
            this.selectContactAdapter = null;
        }
    }

    @Override
    public int getContentViewId()
    {
        return R.layout.select_contact;
    }

    @Override
    public void onBackPressed()
    {
        // Back is handed entirely to backCommand.
        this.backCommand.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // In encrypted mode the add item opens the screen lock instead of adding; in both cases
        // the event counts as handled.
        if (item.getItemId() == R.string.add)
        {
            if(AndroidApplication.isEncrypted()){
                this.routeToOpenScreenLock();
            }else{
                this.addSelectedContactCommand.execute();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes sure the search item has a SearchView, creating one if the menu supplied none, and
     * routes query events to the adapter. Resubmitting the current query reapplies the filter
     * after the menu is rebuilt.
     */
    @Override
    protected void updateMenu(Menu menu)
    {
        super.updateMenu(menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        if (searchView == null)
        {
            searchView = new SearchView(this);
            MenuItemCompat.setActionView(searchMenuItem, searchView);
        }
        searchView.setOnQueryTextListener(this.selectContactAdapter);
        searchView.setQuery(searchView.getQuery(), true);
    }


    protected int getMenuRes()
    {
        return R.menu.select_contact_menu;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The add item is visible only while addSelectedContactCommand is enabled, and updateMenu
        // runs only when that item exists.
        if (menu.findItem(R.string.add) != null)
        {
            menu.findItem(R.string.add).setVisible(this.addSelectedContactCommand.isEnabled());
            updateMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void updateViewFromModel()
    {
        if (!this.isInitialized)
        {
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setIcon(R.drawable.ic_launcher);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setTitle(R.string.label_add_participant);
                activateToolbarTitleMarquee();
            }
            // A new adapter gets a one-element group array and an empty LinkedHashSet; an existing
            // one only has its event handler rebound to this activity.
            if (this.selectContactAdapter == null)
            {
                this.selectContactAdapter = new SelectContactAdapter(this,
                        new GroupChat[] { this.model.getGroup() }, this.model.getContactList(),
                        this.model.getServer(), new LinkedHashSet());
            }
            else
            {
                this.selectContactAdapter.setEventHandler(this);
            }
            SelectContactFragment fragment = (SelectContactFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.contacts_fragment);
            // The fragment is looked up by its container id so an existing one is reused rather
            // than added twice.
            if (fragment == null)
            {
                fragment = new SelectContactFragment();
                FragmentTransactions.addFragment(getSupportFragmentManager(), fragment,
                        R.id.contacts_fragment);
            }
            fragment.setAdapter(this.selectContactAdapter);
            fab = findViewById(R.id.fab);
            this.isInitialized = true;
        }
    }

    public void setModel(SelectContactModel model)
    {
        this.model = model;
    }

    public void setBackCommand(Command backCommand)
    {
        this.backCommand = backCommand;
    }

    public void setAddSelectedContactCommand(Command addSelectedContactCommand)
    {
        this.addSelectedContactCommand = addSelectedContactCommand;
    }

    /**
     * Yes runs the unblock command with the contact and leaves the dialog in place, while No
     * clears it.
     */
    public void alertInviteBlockedContact(final PersonalContact contact)
    {
        setDialog(new AlertDialog.Builder(this)
                .setMessage(R.string.you_invite_blocked_contact_to_a_group_unblock_it_first)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CommandArgument commandArgument = new CommandArgument()
                        {
                            @Override
                            public Object getValue()
                            {
                                return contact;
                            }
                        };
                        SelectContactViewActivity.this.unblockContactCommand.execute(commandArgument);
                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setDialog(null);
                    }
                })
                .create());
    }

    /**
     * Shows an arbitrary message whose OK button clears the dialog.
     */
    public void showDialog(String message){
        setDialog(new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                setDialog(null);
            }
        })
        .create());
    }

    public void encrypt(){
        // fab is looked up only during setup, so this needs updateViewFromModel to have run; the
        // adapter is notified before the superclass switch.
        this.fab.setVisibility(View.VISIBLE);
        if (this.selectContactAdapter != null)
        {
            this.selectContactAdapter.onEncryptionChanged();
            this.selectContactAdapter.refreshContacts();
        }
        super.encrypt();
    }

    public void decrypt(){
        this.fab.setVisibility(View.GONE);
        if (this.selectContactAdapter != null)
        {
            this.selectContactAdapter.onEncryptionChanged();
            this.selectContactAdapter.refreshContacts();
        }
        super.decrypt();
    }

    public void setUnblockContactCommand(ParameterCommand unblockContactCommand)
    {
        this.unblockContactCommand = unblockContactCommand;
    }

    /**
     * The blocked check comes before the OTR check, so a blocked contact without OTR gets the
     * unblock prompt. Returning false leaves the contact unselected; true means it was added to
     * the model.
     */
    public boolean selectContact(Contact contact)
    {
        PersonalContact personalContact = (PersonalContact)contact;
        if (personalContact.isBlocked()) {
            alertInviteBlockedContact(personalContact);// the user can unblock contact here
            return false;
        }

        if(AppConfig.otrOnly && !personalContact.supportsOtr()){ // check OTR support
            showDialog(getString(R.string.message_cant_invite_contact_no_otr));
            return false;
        }
        this.model.addContact(personalContact);
        supportInvalidateOptionsMenu();
        return true;
    }
    public void unSelectContact(Contact contact)
    {
        // The contact is cast to PersonalContact, as in selectContact, and the menu is refreshed
        // so the add item follows the command state.
        PersonalContact personalContact = (PersonalContact)contact;
        this.model.removeContact(personalContact);
        supportInvalidateOptionsMenu();
    }

    /**
     * Click handler from the layout; it does something only while the application is in encrypted
     * mode.
     */
    public void unlockScreen(View view){

        if(AndroidApplication.isEncrypted()) this.routeToOpenScreenLock();
    }

    protected boolean canUnlockFromThisActivity() {return true;
    }

}
