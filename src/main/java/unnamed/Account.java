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

    public boolean isTemporary() {
        return temporary;
    }

    @Override
    public String toString() {
        return name;
    }
}
