package unnamed;

/**
 * Tracks the screens the user sees, in the Android log.
 */
public class AnalyticTracker {
    public void trackScreen(String screenName) {
        // Only writes a log line.
        AppLog.log("screen: " + screenName);
    }
}
