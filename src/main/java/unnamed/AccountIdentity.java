package unnamed;

/**
 * The account's identity on the service.
 */
public class AccountIdentity {
}
