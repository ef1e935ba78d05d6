package unnamed;

import android.content.SharedPreferences;

/**
 * This app's build settings.
 */
public class AppConfig {
    public static final boolean restricted = true;
    public static final boolean otrOnly = true;
    public static final String appType = "StealthChat";

    /**
     * Made once, when the class loads.
     */
    private static final AppConfig instance = new AppConfig();
    private final Configuration configuration = new Configuration();

    /** What a chat offers. */
    public static class Configuration {
        /** The burn times offered, in seconds; 0 is off. */
        public final long[] burnTimes = { 0, 5, 30, 60 };
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * The burn times are seconds; ChatLog multiplies them by 1000 for its timers.
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    /** Where the notices the user dismissed are remembered. */
    public static SharedPreferences getNotificationSettings() {
        // The cast fails if an object of another type is registered under SharedPreferences.
        return (SharedPreferences) ViewModel.service(SharedPreferences.class);
    }
}
