package unnamed;

/**
 * Where a request is handled.
 */
public enum RequestScope {
    /**
     * This is the only scope, so every request uses DEFAULT.
     */
    DEFAULT
}
