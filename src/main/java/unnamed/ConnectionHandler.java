package unnamed;

/**
 * The account's connection to the service.
 */
public class ConnectionHandler {
}
