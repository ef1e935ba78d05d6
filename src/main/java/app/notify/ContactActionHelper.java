package app.notify;

import android.app.Activity;
import android.widget.Toast;

import com.tellevel.stealth.R;
import unnamed.Contact;

/**
 * What the app does with a contact when its own command cannot: tells why a call cannot be made.
 */
public class ContactActionHelper {
    public static void callContact(Contact contact, boolean connected, Activity activity) {
        // Connected means the call itself failed, and the message names the contact; otherwise the
        // user is told there is no connection.
        Toast.makeText(activity, connected ? activity.getString(R.string.message_voip_error, contact.getDisplayName())
                : activity.getString(R.string.message_not_connected), Toast.LENGTH_LONG).show();
    }
}
