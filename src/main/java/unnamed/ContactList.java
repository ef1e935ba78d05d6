package unnamed;

import java.util.List;

/**
 * An account's contacts, as its roster has them now.
 */
public class ContactList {
    /** A contact that stands in a contact list. */
    public interface Entry {
    }

    private final Account account;

    public ContactList(Account account) {
        this.account = account;
    }

    public List<PersonalContact> getContacts() {
        // Read from the presence manager on every call; nothing is kept here.
        return AccountManager.getPresenceManager(account).getContacts();
    }
}
