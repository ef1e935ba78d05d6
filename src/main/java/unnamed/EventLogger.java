package unnamed;

/**
 * Logs what happens on a screen, in the Android log.
 */
public class EventLogger {
    public void log(String screen, String event, String detail, String value) {
        // A null detail or value is left out: ("Chat", "open", null, "3") gives "Chat: open 3".
        AppLog.log(screen + ": " + event + (detail == null ? "" : " " + detail) + (value == null ? "" : " " + value));
    }
}
