package app.notify;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.tellevel.stealth.R;

/**
 * Explains why the app needs a permission: by default, to write to the phonebook.
 */
public class PermissionRationale {
    public static void show(Activity activity) {
        show(activity, R.string.message_permission_write_contacts);
    }

    /**
     * message is a string resource id shown under the common title.
     */
    public static void show(Activity activity, int message) {
        // The OK button has no listener: it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_permission)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }
}
