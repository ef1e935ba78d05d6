package unnamed;

/**
 * The account's settings.
 */
public class AccountSettings {
}
