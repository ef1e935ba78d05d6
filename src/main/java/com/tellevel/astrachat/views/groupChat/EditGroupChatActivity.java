/*
 * Shows and edits a group chat's details (name, server, avatar and a grid of participants) from a
 * GroupChatModel, using Command objects injected through setters. updateViewFromModel builds the
 * widgets and the participant adapter once. On every call it then drains queued participant
 * updates from the model and rewrites the header fields, showing encrypted text instead when the
 * application is in encrypted mode. Tapping a participant opens an option dialog whose rows
 * (unblock, re-invite, grant admin, call, chat) depend on the viewer's role and on whether the
 * contact is the current account; each row wraps its value in a CommandArgument. encrypt and
 * decrypt switch between the plain and encrypted fields, and onDestroy drops command references
 * and detaches the name watcher.
 */
package com.tellevel.astrachat.views.groupChat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevel.astrachat.views.AdapterEventHandler;
import com.tellevel.astrachat.views.EncryptionUtils;
import com.tellevel.astrachat.views.RoundedImageView;
import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.mangga.AndroidApplication;

import app.notify.AvatarImages;
import app.notify.AvatarLoader;
import app.notify.ContactActionHelper;

import models.GroupChatModel;
import models.GroupChatParticipant;
import models.GroupChatRole;

import images.ImageViewTarget;

import java.util.AbstractMap;

import com.tellevel.stealth.R;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.Command;
import unnamed.CommandArgument;
import unnamed.ConnectionState;
import unnamed.Contact;
import unnamed.ParameterCommand;

/**
 * The model and the back, edit-name, enable-edit and add-participant commands must be set before
 * updateViewFromModel first runs, because its setup and update steps call them directly.
 */
public class EditGroupChatActivity extends ViewActivityBase implements AdapterEventHandler, GroupChatParticipantsAdapter.OnItemChangedListener
{
    /**
     * Source of every displayed value and of the participant update queue drained in
     * updateViewFromModel; package-visible rather than private.
     */
    GroupChatModel model;
    /**
     * Set only after setup finishes, so repeated updateViewFromModel calls don't add the watcher,
     * the dialog or the participants again.
     */
    private boolean isInitialized;
    private Command backCommand;
    private ParameterCommand editGroupChatNameCommand;
    private Command enableEditGroupChatNameCommand;
    private Command saveGroupChatNameCommand;
    private Command selectContactCommand;
    private Command addNewGroupChatParticipantCommand;
    private ParameterCommand inviteOtherClientCommand;
    private ParameterCommand chatContactCommand;
    private ParameterCommand callContactCommand;
    private ParameterCommand unblockContactCommand;
    private EditText etGroupName;
    private TextView tvParticipant;
    /**
     * Kept as a field so onDestroy can remove the same listener instance it added.
     */
    private TextWatcher etGroupNameTextWatcher;
    GroupChatParticipantsAdapter groupChatParticipantAdapter;
    private EditText etServer;
    private RoundedImageView ivAvatar;
    private ParameterCommand grantAdminCommand;
    private EditText etEncryptedGroupName;
    private EditText etEncryptedGroupServer;
    @Override
    protected void updateViewFromModel()
    {
        if (!this.isInitialized)
        {
            // Without an action bar the method returns before setup and before draining updates,
            // leaving isInitialized false so the next call retries all of setup.
            if (getSupportActionBar() == null) return;
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setIcon(R.drawable.ic_launcher);
            getSupportActionBar().setTitle(R.string.label_group_detail);

            this.etGroupName = findViewById(R.id.etGroupName);
            this.etServer = findViewById(R.id.etServer);
            this.tvParticipant  = findViewById(R.id.tvParticipant);
            RecyclerView participantsView = findViewById(R.id.gvParticipant);
            this.ivAvatar = findViewById(R.id.ivAvatar);
            this.etEncryptedGroupName = findViewById(R.id.etEncryptedGroupName);
            this.etEncryptedGroupServer = findViewById(R.id.encryptedGroupServer);
            // The adapter is filled only when first created: for admins and moderators an extra
            // non-contact Object is added ahead of the model's participants, so the grid then
            // holds one item more than the participant count.
            if (this.groupChatParticipantAdapter == null)
            {
                this.groupChatParticipantAdapter = new GroupChatParticipantsAdapter(this,
                        this.model.getParticipantList(), false, this, this);
                // Participants are laid out in a grid four columns wide.
                participantsView.setLayoutManager(new GridLayoutManager(this, 4));
                participantsView.setAdapter(this.groupChatParticipantAdapter);
                if (this.model.getGroup().hasRole(GroupChatRole.ADMIN) || this.model.getGroup().hasRole(GroupChatRole.MODERATOR))
                {
                    this.groupChatParticipantAdapter.addParticipant(new Object());
                }
                for (Contact contact : this.model.getParticipants())
                {
                    this.groupChatParticipantAdapter.addParticipant(contact);
                }
            }

            // Every text change sends the whole current text to editGroupChatNameCommand; the text
            // is copied into a final local so the anonymous CommandArgument returns that snapshot
            // when it is read.
            this.etGroupNameTextWatcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    final String name = s.toString();
                    CommandArgument commandArgument = new CommandArgument()
                    {
                        @Override
                        public Object getValue()
                        {
                            return name;
                        }
                    };
                    EditGroupChatActivity.this.editGroupChatNameCommand.execute(commandArgument);
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            };
            this.etGroupName.addTextChangedListener(this.etGroupNameTextWatcher);
            // The invite confirmation is built only if the add-participant command is already
            // enabled at setup. OK runs that command; Cancel tells the model to drop the pending
            // invite and clears the dialog.
            if (this.addNewGroupChatParticipantCommand.isEnabled())
            {
                setDialog(new AlertDialog.Builder(this)
                        .setMessage(R.string.message_confirm_invite_new_participant)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                EditGroupChatActivity.this.addNewGroupChatParticipantCommand.execute();
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                EditGroupChatActivity.this.model.cancelPendingInvite();
                                EditGroupChatActivity.this.setDialog(null);
                            }
                        })
                        .create());
            }
            // In OTR-only configuration the server field is hidden from the start.
            if(AppConfig.otrOnly) etServer.setVisibility(View.GONE);
            this.isInitialized = true;
        }
        // pollUpdate is drained until it returns null. Each entry's key picks an adapter
        // operation, so all queued participant changes are applied before the header is refreshed
        // once and the method returns.
        while (true)
        {
            AbstractMap.SimpleEntry<Integer, GroupChatParticipant> entry = this.model
                    .pollUpdate();
            if (entry == null)
            {
                // The name field is editable exactly when enableEditGroupChatNameCommand is not
                // enabled, so toggling that command's state switches the field between read-only
                // and editable.
                this.etGroupName.setEnabled(!this.enableEditGroupChatNameCommand.isEnabled());
                // Name and server are encrypted with a key made of the account username followed
                // by the group identity's string form; the plain fields are hidden and a default
                // avatar replaces the loaded one.
                if(AndroidApplication.isEncrypted()){
                    etEncryptedGroupName.setText(EncryptionUtils.encrypt(
                            this.model.getGroupName(),null,  model.getAccount().getUsername() + model.getGroup().getIdentity()));
                    etEncryptedGroupName.setVisibility(View.VISIBLE);
                    etGroupName.setVisibility(View.GONE);
                    this.groupChatParticipantAdapter.onEncryptionChanged();
                    ivAvatar.setImageBitmap(AvatarImages.getDefaultAvatar(this,true));
                    etServer.setVisibility(View.GONE);
                    etEncryptedGroupServer.setVisibility(View.VISIBLE);
                    etEncryptedGroupServer.setText(EncryptionUtils.encrypt(
                            this.model.getServer(),null,  model.getAccount().getUsername() + model.getGroup().getIdentity()));
                }else{
                    // setText fires the watcher added during setup, so editGroupChatNameCommand
                    // receives the model's name again. setSelection then puts the cursor after the
                    // last character.
                    this.etGroupName.setText(this.model.getGroupName());
                    this.etGroupName.setSelection(this.model.getGroupName().length());
                    this.etServer.setText(this.model.getServer());
                    this.etServer.setEnabled(false);
                    // Fills a format resource with the current participant count and the maximum,
                    // e.g. 3 and 50.
                    this.tvParticipant.setText(this.getString(R.string.label_participant_per_max_participant,
                            this.model.getParticipantCount(), this.model.getMaxParticipants()));
                    AvatarLoader.load(new ImageViewTarget(this.ivAvatar), this.model.getGroup(), this, null);
                }

                // Rebuilding the menu makes onPrepareOptionsMenu reread the edit and save command
                // states.
                invalidateOptionsMenu();
                return;
            }
            Integer updateType = entry.getKey();
            GroupChatParticipant groupChatParticipant = entry.getValue();
            // Key 1 adds the participant, 2 refreshes it and 3 updates it; entries with any other
            // key are consumed and dropped.
            if (updateType == 1)
            {
                this.groupChatParticipantAdapter.addParticipant(groupChatParticipant);
            }
            else if (updateType == 2)
            {
                this.groupChatParticipantAdapter.refreshParticipant(groupChatParticipant);
            }
            else if (updateType == 3)
            {
                this.groupChatParticipantAdapter.updateParticipant(groupChatParticipant);
            }
        }
    }



    protected int getMenuRes()
    {
        return R.menu.edit_groupchat_view_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // onMenuSelected is called first, and the superclass handler runs as well only when it
        // returns false.
        return this.onMenuSelected(item) || super.onOptionsItemSelected(item);
    }

    public boolean onMenuSelected(MenuItem item)
    {
        // In encrypted mode the screen-lock route is opened first, and the item is still handled
        // below.
        if(AndroidApplication.isEncrypted()) routeToOpenScreenLock();
        // Item ids are compared with string resource ids, the same ids onPrepareOptionsMenu looks
        // up: edit runs the enable-edit command and save runs the save command.
        if (item.getItemId() == R.string.edit)
        {
            this.enableEditGroupChatNameCommand.execute();
        }
        else if (item.getItemId() == R.string.save)
        {
            this.saveGroupChatNameCommand.execute();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Each item is visible only while its command is enabled. updateMenu runs once for each of
        // the two items found, so twice when both exist.
        if (menu.findItem(R.string.edit) != null)
        {
            menu.findItem(R.string.edit).setVisible(this.enableEditGroupChatNameCommand.isEnabled());
            updateMenu(menu);
        }
        if (menu.findItem(R.string.save) != null)
        {
            menu.findItem(R.string.save).setVisible(this.saveGroupChatNameCommand.isEnabled());
            updateMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public int getContentViewId()
    {
        // The layout is shared with group creation.
        return R.layout.create_group_chat;
    }

    @Override
    public void onBackPressed()
    {
        // Back is handed entirely to backCommand; the default back handling is not called.
        this.backCommand.execute();
    }

    public void setModel(GroupChatModel model)
    {
        this.model = model;
    }

    public void setBackCommand(Command backCommand)
    {
        this.backCommand = backCommand;
    }

    /**
     * Stores the given command as the save command run by the save menu item.
     */
    public void setChangeGroupChatNameCommand(Command saveGroupChatNameCommand)
    {
        this.saveGroupChatNameCommand = saveGroupChatNameCommand;
    }

    public void setSelectContactCommand(Command selectContactCommand)
    {
        this.selectContactCommand = selectContactCommand;
    }

    public void setEditGroupChatNameCommand(ParameterCommand editGroupChatNameCommand)
    {
        this.editGroupChatNameCommand = editGroupChatNameCommand;
    }

    public void setEnableEditGroupChatNameCommand(Command enableEditGroupChatNameCommand)
    {
        this.enableEditGroupChatNameCommand = enableEditGroupChatNameCommand;
    }

    public void setAddNewGroupChatParticipantCommand(Command addNewGroupChatParticipantCommand)
    {
        this.addNewGroupChatParticipantCommand = addNewGroupChatParticipantCommand;
    }

    public void onItemChanged() {
    }

    public void setInviteOtherClient(ParameterCommand inviteOtherClientCommand)
    {
        this.inviteOtherClientCommand = inviteOtherClientCommand;
    }

    public void setChatContactCommand(ParameterCommand chatContactCommand)
    {
        this.chatContactCommand = chatContactCommand;
    }

    public void setCallContactCommand(ParameterCommand callContactCommand)
    {
        this.callContactCommand = callContactCommand;
    }

    @Override
    public void onAdapterClickHandler(final int index)
    {
        if (index == -1) return;
        if(AndroidApplication.isEncrypted()) routeToOpenScreenLock();
        // For admins and moderators the last adapter position runs selectContactCommand instead of
        // opening a dialog; with 5 items, index 4 does so.
        if (index == this.groupChatParticipantAdapter.getItemCount() - 1
                && (this.model.getGroup().hasRole(GroupChatRole.ADMIN) || this.model.getGroup()
                .hasRole(GroupChatRole.MODERATOR)))
        {
            this.selectContactCommand.execute();
            return;
        }
        // Any other position is cast to Contact and opens its option dialog.
        Contact contact = (Contact) this.groupChatParticipantAdapter.getItem(index);
        showOptionDialog(contact);
    }

    /**
     * Builds a title-less dialog that closes on an outside touch. Option rows are made visible
     * only when their condition holds, and the finished dialog is handed to setDialog.
     */
    private void showOptionDialog(final Contact contact){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_groupchat_participant_option_dialog);
        dialog.setCanceledOnTouchOutside(true);
        ImageView ivAvatar = dialog.findViewById(R.id.avatar);
        LinearLayout reinviteLayout = dialog.findViewById(R.id.option_reinvite);
        LinearLayout chatLayout = dialog.findViewById(R.id.option_chat);
        LinearLayout callLayout = dialog.findViewById(R.id.option_call);
        LinearLayout unblockLayout = dialog.findViewById(R.id.option_unblock);
        LinearLayout grantAdminLayout = dialog.findViewById(R.id.option_grant_admin);
        TextView tvNickname = dialog.findViewById(R.id.nickname);
        tvNickname.setText(contact.getDisplayName());
        AvatarLoader.load(new ImageViewTarget(ivAvatar), contact, this, model.getParticipantList().getDefaultImage());
        TextView tvInvite = dialog.findViewById(R.id.invite);
        tvInvite.setText(R.string.label_reinvite);
        // A blocked contact gets only the unblock row, and all other rows are skipped. Its handler
        // closes through setDialog(null), whereas the other rows call dismiss.
        if (contact.isBlocked())
        {
            unblockLayout.setVisibility(View.VISIBLE);
            unblockLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CommandArgument commandArgument = new CommandArgument()
                    {
                        @Override
                        public Object getValue()
                        {
                            return contact;
                        }
                    };
                    EditGroupChatActivity.this.unblockContactCommand.execute(commandArgument);
                    setDialog(null);
                }
            });
        }
        else
        {
            // Re-invite is offered to admin or moderator viewers, or when the tapped contact is
            // the current account; it passes the username string rather than the contact.
            if (this.model.getGroup().hasRole(GroupChatRole.ADMIN) || this.model.getGroup()
                    .hasRole(GroupChatRole.MODERATOR)
                    || contact.getIdentity().getUsername()
                    .equals(this.model.getAccount().getUsername()))
            {
                // re-invite
                reinviteLayout.setVisibility(View.VISIBLE);
                reinviteLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        CommandArgument commandArgument = new CommandArgument()
                        {
                            @Override
                            public Object getValue()
                            {
                                return contact.getIdentity().getUsername();
                            }
                        };
                        EditGroupChatActivity.this.inviteOtherClientCommand.execute(commandArgument);
                        dialog.dismiss();
                        Toast.makeText(EditGroupChatActivity.this, R.string.sending_invitation, Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Only admins, not moderators, may grant admin, and only to a GroupChatParticipant who
            // is not already admin, moderator or owner.
            if (this.model.getGroup().hasRole(GroupChatRole.ADMIN) && contact instanceof GroupChatParticipant)
            {
                GroupChatParticipant groupChatParticipant = (GroupChatParticipant) contact;
                if (!groupChatParticipant.hasRole(GroupChatRole.ADMIN)
                        && !groupChatParticipant.hasRole(GroupChatRole.MODERATOR)
                        && !groupChatParticipant.isOwner())
                {
                    // grant admin
                    grantAdminLayout.setVisibility(View.VISIBLE);
                    grantAdminLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            CommandArgument commandArgument = new CommandArgument()
                            {
                                @Override
                                public Object getValue()
                                {
                                    return contact;
                                }
                            };
                            EditGroupChatActivity.this.grantAdminCommand.execute(commandArgument);
                            dialog.dismiss();
                            Toast.makeText(EditGroupChatActivity.this, R.string.message_grant_admin, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Calling is offered only for other users. If callContactCommand cannot execute with
            // this contact, ContactActionHelper places the call instead, told whether the
            // account's status is CONNECTED.
            if (!(contact.getIdentity().getUsername().equals(this.model.getAccount().getUsername()))){
                callLayout.setVisibility(View.VISIBLE);
                callLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        CommandArgument commandArgument = new CommandArgument()
                        {
                            @Override
                            public Object getValue()
                            {
                                return contact;
                            }
                        };
                        if (EditGroupChatActivity.this.callContactCommand.canExecute(commandArgument))
                        {
                            EditGroupChatActivity.this.callContactCommand.execute(commandArgument);
                        }
                        else
                        {
                            ConnectionState.Status status = AccountManager.getAvatarCache(EditGroupChatActivity.this.model
                                    .getAccount()).getConnectionStatus(EditGroupChatActivity.this.model.getAccount());
                            ContactActionHelper
                                    .callContact(contact, status == ConnectionState.Status.CONNECTED,
                                            EditGroupChatActivity.this);
                        }
                    }
                });

            }
            if (!(contact.getIdentity().getUsername().equals(this.model.getAccount().getUsername()))){ // don't show chat option if participant is self
                chatLayout.setVisibility(View.VISIBLE);
                // start a personal chat
                chatLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        CommandArgument commandArgument = new CommandArgument()
                        {
                            @Override
                            public Object getValue()
                            {
                                return contact;
                            }
                        };
                        // The chat row runs its command without dismissing the dialog.
                        chatContactCommand.execute(commandArgument);
                    }
                });
            }

        }

        this.setDialog(dialog);
    }
    @Override
    public void onAdapterLongClickHandler(int index)
    {

    }

    @Override
    public void onAdapterCheckedChangedHandler(int index, boolean isChecked, CompoundButton compoundButton)
    {
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Mirrors the encrypted branch of updateViewFromModel, but the encrypted server field is shown
     * and filled only when AppConfig.appType differs from one specific value; the plain server
     * field is hidden either way.
     */
    public void encrypt(){
        super.encrypt();
        etEncryptedGroupName.setText(EncryptionUtils.encrypt(
                model.getGroupName(),null,  model.getAccount().getUsername() + model.getGroup().getIdentity()));
        etEncryptedGroupName.setVisibility(View.VISIBLE);
        etGroupName.setVisibility(View.GONE);
        this.groupChatParticipantAdapter.onEncryptionChanged();
        etServer.setVisibility(View.GONE);
        if(!(AppConfig.appType.equals("StealthChat"))){
            etEncryptedGroupServer.setVisibility(View.VISIBLE);
            etEncryptedGroupServer.setText(EncryptionUtils.encrypt(
                    model.getServer(),null,  model.getAccount().getUsername() + model.getGroup().getIdentity()));
        }
        ivAvatar.setImageBitmap(AvatarImages.getDefaultAvatar(this,true));
    }


    /**
     * Restores the plain name and server fields, hiding the server field in OTR-only mode. Plain
     * text and avatar are rewritten only by updateViewFromModel's non-encrypted branch.
     */
    public void decrypt(){
        super.decrypt();
        etEncryptedGroupName.setVisibility(View.GONE);
        etGroupName.setVisibility(View.VISIBLE);
        etEncryptedGroupServer.setVisibility(View.GONE);
        etServer.setVisibility(AppConfig.otrOnly ? View.GONE : View.VISIBLE);
        this.groupChatParticipantAdapter.onEncryptionChanged();
    }


    /**
     * Command references are cleared and the watcher detached before the superclass teardown. The
     * adapter is refreshed before being released.
     */
    protected void onDestroy()
    {
        this.backCommand = null;
        this.saveGroupChatNameCommand = null;
        this.enableEditGroupChatNameCommand = null;
        this.editGroupChatNameCommand = null;
        this.selectContactCommand = null;
        this.addNewGroupChatParticipantCommand = null;
        this.inviteOtherClientCommand = null;
        this.chatContactCommand = null;
        // etGroupName is null if setup never ran, for example when no action bar was available.
        if (this.etGroupName != null)
        {
            this.etGroupName.removeTextChangedListener(this.etGroupNameTextWatcher);
        }
        if (this.groupChatParticipantAdapter != null)
        {
            this.groupChatParticipantAdapter.refresh();
            this.groupChatParticipantAdapter = null;
        }

        super.onDestroy();
    }

    public void setUnblockContactCommand(ParameterCommand unblockContactCommand)
    {
        this.unblockContactCommand = unblockContactCommand;
    }

    public void setGrantAdminCommand(ParameterCommand grantAdminCommand)
    {
        this.grantAdminCommand = grantAdminCommand;
    }

    /**
     * Tells the base class this screen may be unlocked from.
     */
    protected boolean canUnlockFromThisActivity() {return true;
    }

}
