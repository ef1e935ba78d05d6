package unnamed;

/**
 * The account's keys.
 */
public class AccountSecurity {
}
