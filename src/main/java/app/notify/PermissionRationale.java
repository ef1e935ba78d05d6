package app.notify;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import app.R;

/**
 * Explains why the app needs to write to the phonebook.
 */
public class PermissionRationale {
    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_permission)
                .setMessage(R.string.message_permission_write_contacts)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }
}
