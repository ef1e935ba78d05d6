package unnamed;

/**
 * A list of contacts.
 */
public class ContactList {
    /** A contact that stands in a contact list. */
    public interface Entry {
    }
}
