package unnamed;

/**
 * An argument whose value is a contact.
 */
public abstract class ContactProvider implements ModelBoundObject {
    public abstract Object getContact();

    @Override
    public Object getValue() {
        // The value a command receives is the contact itself.
        return getContact();
    }
}
