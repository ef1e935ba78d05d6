package app.notify;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import app.R;

/**
 * Colours of the contact pictures.
 */
public class AvatarImages {
    public static int getPrimaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.accent);
    }

    /** Buttons' background, which shows when they are pressed. */
    public static Drawable getButtonBackground(Context context) {
        return context.getDrawable(R.drawable.button_background);
    }

    public static int getBackgroundColor(Context context) {
        return ContextCompat.getColor(context, R.color.black);
    }
}
