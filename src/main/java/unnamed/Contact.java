package unnamed;

/**
 * Someone the user can write to: a person or a group chat.
 */
public abstract class Contact {
    private final String displayName;

    protected Contact(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
