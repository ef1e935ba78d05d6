/*
 * Holds a new group chat's state and gives it to a CreateGroupChatCallbacks view as commands: the
 * name and server are typed in, and contacts are added one at a time or as a batch from the
 * contact picker. Creating is allowed once the trimmed name is non-empty and at least one contact
 * is chosen. It then creates the room on the account's chat log, invites each participant by phone
 * digits, opens the group's chat and closes this screen.
 */
package models;

import com.tellevel.astrachat.views.groupChat.CreateGroupChatCallbacks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.Actions;
import unnamed.ChatLog;
import unnamed.Command;
import unnamed.ModelView;
import unnamed.ParameterCommand;
import unnamed.PersonalContact;
import unnamed.Utils;

/**
 * A new group chat: its name, its server and the contacts picked. Creating it makes the room,
 * invites them and opens the group's chat.
 */
public class CreateGroupChatModel extends unnamed.ViewModel {
    private final Account account;
    private String name = "";
    private String server;
    private final List<PersonalContact> participants = new ArrayList<PersonalContact>();

    private final ParameterCommand participantCommand = argument(PersonalContact.class, contact -> {
        // Duplicates are skipped, but changed() still fires, so the view refreshes either way.
        if (!participants.contains(contact)) {
            participants.add(contact);
        }
        changed();
    });
    private final Command createNewGroupCommand = new Command() {
        @Override
        public boolean canExecute() {
            return !name.trim().isEmpty() && !participants.isEmpty();
        }

        @Override
        public void execute() {
            // Checks again here, so a direct call with a blank name or no participants does
            // nothing.
            if (!canExecute()) {
                return;
            }
            ChatLog chatLog = AccountManager.getChatLog(account);
            String room = chatLog.createRoom(name.trim(), server);
            for (PersonalContact contact : participants) {
                chatLog.invite(room, contact.getPhoneNumber().getDigits());
            }
            navigate(Actions.OPEN_CHAT, new Utils.Arguments().put("account", account).put("contact", chatLog.getGroup(room)));
            close();
        }
    };

    public CreateGroupChatModel(Account account) {
        this.account = account;
        // Defaults to "conference." plus the account's domain, so domain example.org gives
        // conference.example.org; the view can overwrite it.
        this.server = "conference." + account.getDomain();
    }

    public List<PersonalContact> getParticipants() {
        return participants;
    }

    public boolean canCreate() {
        return createNewGroupCommand.canExecute();
    }

    @Override
    public void attachView(ModelView view) {
        super.attachView(view);
        CreateGroupChatCallbacks callbacks = (CreateGroupChatCallbacks) view;
        callbacks.setGroupChatNameCommand(argument(String.class, text -> {
            name = text;
            changed();
        }));
        // Setting the server does not call changed(); the value is read only when the room is
        // created.
        callbacks.setConferenceServerCommand(argument(String.class, text -> server = text));
        callbacks.setParticipantCommand(participantCommand);
        callbacks.setCreateNewGroupCommand(createNewGroupCommand);
        callbacks.setBackCommand(Command.of(this::close));
        // The picker gets back a command that passes each picked contact through
        // participantCommand, so batch picks get the same duplicate check.
        callbacks.setSelectCommand(Command.of(() -> navigate(Actions.SELECT_GROUP_CONTACTS, new Utils.Arguments()
                .put("account", account).put("add", argument(Collection.class, picked -> {
                    for (Object contact : picked) {
                        participantCommand.execute(() -> contact);
                    }
                })))));
    }
}
