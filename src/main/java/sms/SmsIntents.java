/*
 * One static builder: the number goes into an smsto URI and the text into the sms_body extra.
 */
package sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand a text to the phone's SMS app.
 */
public class SmsIntents {
    public static Intent create(Context context, String number, boolean newTask, String body, String subject) {
        // Uri.encode keeps characters such as a leading plus sign intact inside the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)))
                .putExtra("sms_body", body);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (newTask) {
            // Needed when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
