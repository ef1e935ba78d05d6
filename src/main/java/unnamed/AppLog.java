package unnamed;

import android.util.Log;

/**
 * The app's log, written to the Android log.
 */
public class AppLog {
    public static void log(String message) {
        // Info level, under LogTags.DEFAULT.
        Log.i(LogTags.DEFAULT, message);
    }
}
