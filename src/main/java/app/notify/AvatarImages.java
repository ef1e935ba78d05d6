package app.notify;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import app.R;

/**
 * Colours of the contact pictures.
 */
public class AvatarImages {
    public static int getPrimaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.accent);
    }

    public static int getBackgroundColor(Context context) {
        return ContextCompat.getColor(context, R.color.black);
    }
}
