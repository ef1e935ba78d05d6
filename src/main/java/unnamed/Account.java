package unnamed;

/**
 * An account of the user's on the service. A temporary account is one that is not yet registered.
 */
public class Account {
    private final String name;
    private final boolean temporary;

    public Account(String name, boolean temporary) {
        this.name = name;
        this.temporary = temporary;
    }

    public String getName() {
        return name;
    }

    /** The number part of the name (number@domain). */
    public String getUsername() {
        // A name without '@' is all number: "12345@host" gives "12345", and so does "12345".
        return name.substring(0, name.indexOf('@') < 0 ? name.length() : name.indexOf('@'));
    }

    public String getDomain() {
        // Without '@', indexOf gives -1, so the whole name comes back.
        return name.substring(name.indexOf('@') + 1);
    }

    /** What an invitation by SMS says. */
    public String getInviteText() {
        // The username is shown with a leading "+".
        return "Let's chat privately: install the app and register your number. Mine is +" + getUsername() + ".";
    }

    public boolean isTemporary() {
        return temporary;
    }

    @Override
    public String toString() {
        return name;
    }
}
