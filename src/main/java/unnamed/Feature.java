package unnamed;

/**
 * A feature that a contact's client offers.
 */
public class Feature {
}
