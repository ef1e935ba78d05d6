package unnamed;

/**
 * This app's build settings.
 */
public class AppConfig {
    public static final boolean restricted = true;
    public static final boolean otrOnly = true;
    public static final String appType = "StealthChat";
}
