package unnamed;

/**
 * The actions a request can ask for.
 */
public enum Actions {
    CHECK_CONTACT,
    COMPOSE_MESSAGE
}
