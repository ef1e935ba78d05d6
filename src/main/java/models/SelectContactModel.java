/*
 * Collects the contacts the user picks for a group chat; the add command passes the picked set to
 * the given command and closes. attachView hands the view its back, add and unblock commands, so
 * the view must implement SelectContactCallbacks.
 */
package models;

import com.tellevel.astrachat.views.groupChat.SelectContactCallbacks;

import java.util.LinkedHashSet;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.Command;
import unnamed.ContactList;
import unnamed.GroupChat;
import unnamed.ModelView;
import unnamed.ParameterizedCommand;
import unnamed.PersonalContact;

/**
 * Picking contacts for a group chat; "add" hands the picked ones on.
 */
public class SelectContactModel extends unnamed.ViewModel {
    private final Account account;
    private final GroupChat group;
    private final ParameterizedCommand add;
    /**
     * Keeps the order of picking; picking a contact twice keeps one entry.
     */
    private final LinkedHashSet<PersonalContact> selected = new LinkedHashSet<PersonalContact>();

    private final Command addSelectedContactCommand = new Command() {
        @Override
        public boolean canExecute() {
            // Adding is offered only once at least one contact is picked.
            return !selected.isEmpty();
        }

        @Override
        public void execute() {
            add.execute(() -> selected);
            close();
        }
    };

    /** The group is null while it is being created. */
    public SelectContactModel(Account account, GroupChat group, ParameterizedCommand add) {
        this.account = account;
        this.group = group;
        this.add = add;
    }

    public GroupChat getGroup() {
        return group;
    }

    public ContactList getContactList() {
        return new ContactList(account);
    }

    public String getServer() {
        // With no group yet this gives an empty string rather than null.
        return group == null ? "" : group.getServer();
    }

    public void addContact(PersonalContact contact) {
        selected.add(contact);
    }

    public void removeContact(PersonalContact contact) {
        selected.remove(contact);
    }

    @Override
    public void attachView(ModelView view) {
        super.attachView(view);
        SelectContactCallbacks callbacks = (SelectContactCallbacks) view;
        callbacks.setBackCommand(Command.of(this::close));
        callbacks.setAddSelectedContactCommand(addSelectedContactCommand);
        callbacks.setUnblockContactCommand(argument(PersonalContact.class, contact -> {
            // Unblocks by the contact's phone number, then changed lets the view redraw the
            // contact as unblocked.
            AccountManager.getPresenceManager(account).setBlocked(contact.getPhoneNumber(), false);
            changed();
        }));
    }
}
