package unnamed;

/**
 * A session of an account with the service.
 */
public interface Session {
    /**
     * Ends this account's session with the service.
     */
    void close();

    boolean isClosed();
}
