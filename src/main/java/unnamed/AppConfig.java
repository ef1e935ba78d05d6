package unnamed;

import android.content.SharedPreferences;

/**
 * This app's build settings.
 */
public class AppConfig {
    public static final boolean restricted = true;
    public static final boolean otrOnly = true;
    public static final String appType = "StealthChat";

    /** Where the notices the user dismissed are remembered. */
    public static SharedPreferences getNotificationSettings() {
        return (SharedPreferences) ViewModel.service(SharedPreferences.class);
    }
}
