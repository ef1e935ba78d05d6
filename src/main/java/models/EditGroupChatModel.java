/*
 * Runs the edit-group screen on top of GroupChatModel, whose account, room and chatLog it uses.
 * Renaming is a two-step toggle: enable sets editing, typed text goes to editedName, and change
 * ends editing and renames the room only if the trimmed text is non-empty. Picking contacts does
 * not invite them right away. Instead it reopens this screen with the picks as pending invites and
 * closes the current one, and the add command sends those invites and then clears the list.
 * Per-participant commands turn a contact's identity username into a PhoneNumber to chat, call,
 * unblock or grant admin.
 */
package models;

import com.tellevel.astrachat.views.groupChat.EditGroupChatCallbacks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.Actions;
import unnamed.AppLog;
import unnamed.Command;
import unnamed.Contact;
import unnamed.ModelView;
import unnamed.ParameterCommand;
import unnamed.PersonalContact;
import unnamed.PhoneNumber;
import unnamed.PresenceManager;
import unnamed.Utils;

/**
 * Editing a group chat: renaming it, inviting contacts (picked ones wait for the user to confirm),
 * and what can be done with each participant.
 */
public class EditGroupChatModel extends GroupChatModel {
    private final List<PersonalContact> pendingInvites = new ArrayList<PersonalContact>();
    private String editedName;
    private boolean editing;

    /**
     * Only records the text; nothing is renamed until changeGroupChatNameCommand runs.
     */
    private final ParameterCommand editGroupChatNameCommand = argument(String.class, name -> editedName = name);
    private final Command enableEditGroupChatNameCommand = new Command() {
        @Override
        public boolean canExecute() {
            return !editing;
        }

        @Override
        public void execute() {
            editing = true;
            changed();
        }
    };
    private final Command changeGroupChatNameCommand = new Command() {
        @Override
        public boolean canExecute() {
            return editing;
        }

        @Override
        public void execute() {
            editing = false;
            // Editing ends even for blank input: "  " trims to empty and leaves the room name as
            // it was.
            if (editedName != null && !editedName.trim().isEmpty()) {
                chatLog.renameRoom(room, editedName.trim());
            }
            changed();
        }
    };
    private final Command selectContactCommand = Command.of(() -> navigate(Actions.SELECT_GROUP_CONTACTS,
            new Utils.Arguments().put("account", account).put("group", getGroup()).put("add", argument(Collection.class,
                    picked -> {
                        // Replaces this screen with a new one that carries the picks as invite,
                        // which its constructor loads into pendingInvites.
                        navigate(Actions.EDIT_GROUP_CHAT, new Utils.Arguments().put("account", account).put("room", room)
                                .put("invite", new ArrayList<Object>(picked)));
                        close();
                    }))));
    private final Command addNewGroupChatParticipantCommand = new Command() {
        @Override
        public boolean canExecute() {
            return !pendingInvites.isEmpty();
        }

        @Override
        public void execute() {
            for (PersonalContact contact : pendingInvites) {
                chatLog.invite(room, contact.getPhoneNumber().getDigits());
            }
            // Cleared after inviting, so a second press cannot invite the same contacts again and
            // canExecute turns false.
            pendingInvites.clear();
        }
    };
    /**
     * Takes a raw username, unlike the other invites, which use a contact's phone digits.
     */
    private final ParameterCommand inviteOtherClientCommand = argument(String.class, username -> chatLog.invite(room, username));
    private final ParameterCommand chatContactCommand = argument(Contact.class, contact -> navigate(Actions.OPEN_CHAT,
            new Utils.Arguments().put("account", account).put("contact", new PersonalContact(account,
                    number(contact), contact.getDisplayName()))));
    /**
     * canExecute asks the presence manager whether the number can be called; if the call fails
     * with IOException it is logged, not thrown.
     */
    private final ParameterCommand callContactCommand = argument(Contact.class,
            contact -> presence().canCall(number(contact)), contact -> {
                try {
                    presence().call(number(contact));
                } catch (IOException e) {
                    AppLog.log("EditGroupChatModel: call failed, " + e.getMessage());
                }
            });
    private final ParameterCommand unblockContactCommand = argument(Contact.class,
            contact -> presence().setBlocked(number(contact), false));
    private final ParameterCommand grantAdminCommand = argument(Contact.class,
            contact -> chatLog.grantAdmin(room, number(contact).getDigits()));

    /** The contacts to invite once the user confirms, if any. */
    public EditGroupChatModel(Account account, String room, List<PersonalContact> invites) {
        super(account, room);
        // addAll copies the elements, so later changes to the caller's list do not reach
        // pendingInvites.
        pendingInvites.addAll(invites);
    }

    @Override
    public void cancelPendingInvite() {
        pendingInvites.clear();
    }

    private PresenceManager presence() {
        return AccountManager.getPresenceManager(account);
    }

    private static PhoneNumber number(Contact contact) {
        // Every per-participant command reads the contact's identity username as a phone number.
        return new PhoneNumber(contact.getIdentity().getUsername());
    }

    @Override
    public void attachView(ModelView view) {
        super.attachView(view);
        EditGroupChatCallbacks callbacks = (EditGroupChatCallbacks) view;
        callbacks.setEditGroupChatNameCommand(editGroupChatNameCommand);
        callbacks.setChangeGroupChatNameCommand(changeGroupChatNameCommand);
        callbacks.setEnableEditGroupChatNameCommand(enableEditGroupChatNameCommand);
        callbacks.setSelectContactCommand(selectContactCommand);
        callbacks.setAddNewGroupChatParticipantCommand(addNewGroupChatParticipantCommand);
        callbacks.setBackCommand(Command.of(this::close));
        callbacks.setInviteOtherClientCommand(inviteOtherClientCommand);
        callbacks.setChatContactCommand(chatContactCommand);
        callbacks.setCallContactCommand(callContactCommand);
        callbacks.setUnblockContactCommand(unblockContactCommand);
        callbacks.setGrantAdminCommand(grantAdminCommand);
    }
}
