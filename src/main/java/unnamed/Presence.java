package unnamed;

/**
 * Whether a contact is online, and their status message.
 */
public class Presence {
    private final String statusMessage;

    /** A null status message means offline. */
    public Presence(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public boolean isOnline() {
        // An empty status message still counts as online; only null means offline.
        return statusMessage != null;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
