package unnamed;

/**
 * The actions a request can ask for.
 */
public enum Actions {
    CHECK_CONTACT,
    COMPOSE_MESSAGE,
    SELECT_PASSPHRASE_LOCK,
    OPEN_FINGERPRINT_LOCK,
    SCREEN_LOCK_DISABLED,
    SHOW_ROSTER,
    SELECT_COUNTRY_CODE,
    OPEN_CHAT,
    ADD_CONTACT,
    LOAD_HISTORY,
    SHOW_CHAT_OPTIONS,
    EXPORT_CHAT,
    SHARE_MESSAGE
}
