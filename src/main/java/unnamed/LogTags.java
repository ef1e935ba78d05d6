package unnamed;

/**
 * Tags of the app's log lines.
 */
public class LogTags {
    /**
     * Changing it changes the tag the app's log lines are filtered by.
     */
    public static final String DEFAULT = "Stealth";
}
