package unnamed;

/**
 * The state of an account's connection to the service.
 */
public class ConnectionState {
    /**
     * Two values only; there is no state in between.
     */
    public enum Status {
        CONNECTED,
        DISCONNECTED
    }
}
