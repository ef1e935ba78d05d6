/*
 * Keeps one shared instance that writes each event as a single log line, adding the label and
 * value only when non-null.
 */
package analytics;

import unnamed.AppLog;

/**
 * Tracks what the user does, in the Android log.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void trackEvent(String category, String action, String label, Long value) {
        // Example: ("chat", "send", null, 5L) logs "event: chat, send, 5".
        AppLog.log("event: " + category + ", " + action + (label == null ? "" : ", " + label)
                + (value == null ? "" : ", " + value));
    }
}
