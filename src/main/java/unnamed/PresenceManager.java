package unnamed;

/**
 * The account's session for the roster and presence.
 */
public class PresenceManager implements Session {
    private boolean closed;

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
