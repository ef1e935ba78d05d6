/*
 * Runs the roster screen. On the first model update it finds the pager container, builds a
 * RosterAdapter and a RosterFragment, gives the fragment the model's row commands plus a local
 * alias-editing command, and swaps the fragment in. Every later update only refreshes the
 * adapter's contacts. Invite-phonebook notices come from a queue and appear one at a time in the
 * fragment's banner; closing one moves on to the next. The phonebook is read through the contacts
 * provider: one command maps each number to its name for the model, and another picks a single
 * number whose result, in onActivityResult, opens an SMS with the first account's invite text.
 */
package com.tellevel.astrachat.views.roster;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.stealth.R;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import sms.SmsIntents;
import unnamed.Command;
import unnamed.ContactProvider;
import unnamed.ModelBoundObject;
import unnamed.ParameterizedCommand;
import unnamed.PersonalContact;
import unnamed.RosterModel;

/**
 * The contact list: the roster fragment with its notices, the add menu, the phonebook.
 */
public class RosterViewActivity extends ViewActivityBase {
    /**
     * Request code that links the pick started by invitePhonebookCommand to its result in
     * onActivityResult.
     */
    private static final int PICK_INVITE = 1;
    /**
     * Query projection where column 0 is the number and column 1 the display name; both cursor
     * reads depend on this order.
     */
    private static final String[] PHONE = { ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };

    protected RosterModel model;
    /** Holds the roster fragment; set on the first update. */
    protected View pager;
    protected RxPermissions rxPermissions;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected ParameterizedCommand addContactCommand;
    private RosterFragment fragment;
    private RosterAdapter adapter;
    private NotificationQueue notices;

    /** Adds the phonebook's contacts that are registered with the service. */
    protected final Command attachRepositoryCommand = Command.of(() -> {
        // Keyed by number, so a number listed under two names keeps only the row read last: rows
        // N→A then N→B leave N→B.
        Map<String, String> phonebook = new HashMap<String, String>();
        // try-with-resources closes the cursor even if reading throws, and the null check in the
        // loop covers a query that returns no cursor.
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                phonebook.put(cursor.getString(0), cursor.getString(1));
            }
        }
        model.addRegisteredContacts(phonebook);
    });

    /** Picks a phonebook number, then sends it the invitation by SMS. */
    protected final Command invitePhonebookCommand = Command.of(() -> startActivityForResult(
            new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_INVITE));

    /** Asks for the contact's new alias. */
    private final ParameterizedCommand editCommand = new ParameterizedCommand() {
        @Override
        public boolean canExecute(ModelBoundObject value) {
            // Only rows holding a PersonalContact can be renamed, and the cast in execute depends
            // on this check.
            return value.getValue() instanceof PersonalContact;
        }

        @Override
        public void execute(ModelBoundObject value) {
            final PersonalContact contact = (PersonalContact) value.getValue();
            final EditText alias = new EditText(RosterViewActivity.this);
            alias.setId(R.id.alias_field);
            alias.setText(contact.getDisplayName());
            // The alias is read only when Save is pressed, so dismissing the dialog leaves the
            // contact unchanged.
            setDialog(new AlertDialog.Builder(RosterViewActivity.this)
                    .setTitle(R.string.title_edit_alias)
                    .setView(alias)
                    .setPositiveButton(R.string.save, (dialog, which) -> model.setAlias(contact, alias.getText().toString()))
                    .create());
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.roster;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.roster_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.add) {
            addContact();
            return true;
        }
        if (item.getItemId() == R.string.label_new_group) {
            // The group is created under the first account, so getAccounts must hold at least one
            // entry here.
            model.createGroupCommand.execute(() -> model.getAccounts()[0]);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void updateViewFromModel() {
        // pager serves as the first-run flag: the fragment, adapter and notices are built once,
        // and later calls go straight to the data refresh.
        if (pager == null) {
            pager = findViewById(R.id.pager);
            addContactCommand = model.addContactCommand;
            adapter = new RosterAdapter(this);
            fragment = new RosterFragment();
            fragment.setAdapter(adapter);
            fragment.setClickCommand(model.clickCommand);
            fragment.setEditCommand(editCommand);
            fragment.setCallCommand(model.callCommand);
            fragment.setDeleteCommand(model.deleteCommand);
            fragment.setBlockCommand(model.blockCommand);
            fragment.setAcceptCommand(model.acceptCommand);
            fragment.setCancelCommand(model.cancelCommand);
            fragment.setRejectCommand(model.rejectCommand);
            // commitNow runs the transaction at once instead of queuing it, and showNotice reads
            // fragment.getView() right after.
            getSupportFragmentManager().beginTransaction().replace(R.id.pager, fragment).commitNow();
            notices = getNotificationQueue();
            showNotice();
        }
        // Runs on every update, including the first, so the list follows the model's current
        // contacts.
        adapter.setContacts(model.getContacts());
    }

    private void showNotice() {
        // A null from next() means no notice is left: the banner is hidden and no listeners are
        // set.
        final InvitePhonebookNotification notice = notices.next();
        fragment.setNotificationVisible(notice != null);
        if (notice != null) {
            TextView text = fragment.getView().findViewById(R.id.notification_text);
            text.setText(notice.getText());
            text.setOnClickListener(v -> notice.getCommand().execute());
            fragment.getView().findViewById(R.id.notification_close).setOnClickListener(v -> {
                notice.dismiss();
                // Calls itself for the next notice, so closing each one in turn walks the queue
                // until it returns null.
                showNotice();
            });
        }
    }

    /**
     * Overridable factory for the queue; it is read only once, on the first update.
     */
    protected NotificationQueue getNotificationQueue() {
        return new NotificationQueue();
    }

    /** Opens add-contact for the first account. */
    protected void addContact() {
        ContactProvider account = new ContactProvider() {
            @Override
            public Object getContact() {
                return model.getAccounts()[0];
            }
        };
        // If the command refuses the first account, nothing happens.
        if (addContactCommand.canExecute(account)) {
            addContactCommand.execute(account);
        }
    }

    public void showVoipError(PersonalContact contact) {
        setDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.title_call)
                .setMessage(getString(R.string.message_voip_error, contact.getDisplayName()))
                .setPositiveButton(R.string.button_ok, null)
                .create());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and results without data are ignored.
        if (requestCode != PICK_INVITE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri picked = data.getData();
        try (Cursor cursor = getContentResolver().query(picked, PHONE, null, null, null)) {
            // moveToFirst is false on an empty result, so a picked URI that matches no row sends
            // nothing.
            if (cursor != null && cursor.moveToFirst()) {
                startActivity(SmsIntents.create(this, cursor.getString(0), false,
                        model.getAccounts()[0].getInviteText(), null));
            }
        }
    }

    @Override
    public void encrypt() {
        super.encrypt();
        // Rows are redrawn so they show the new lock state.
        adapter.notifyRowsChanged();
    }

    @Override
    public void decrypt() {
        super.decrypt();
        adapter.notifyRowsChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every subscription added to disposables when the activity goes away.
        disposables.dispose();
    }
}
