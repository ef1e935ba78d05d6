package unnamed;

/**
 * The account's contact pictures.
 */
public class AvatarCache {
    /** Whether the account is connected, which pictures are fetched over. */
    public ConnectionState.Status getConnectionStatus(Account account) {
        // Any state other than connected reads as DISCONNECTED.
        return AccountManager.getConnectionHandler(account).isConnected()
                ? ConnectionState.Status.CONNECTED : ConnectionState.Status.DISCONNECTED;
    }
}
