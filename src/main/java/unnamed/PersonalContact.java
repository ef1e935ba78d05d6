package unnamed;

/**
 * A person in the roster.
 */
public class PersonalContact extends Contact {
    public PersonalContact(String displayName) {
        super(displayName);
    }
}
