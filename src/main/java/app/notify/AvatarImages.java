/*
 * Looks up the colour and drawable resources for contact pictures and buttons, reading each afresh
 * from the context passed in.
 */
package app.notify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.tellevel.stealth.R;

/**
 * Colours of the contact pictures.
 */
public class AvatarImages {
    public static int getPrimaryColor(Context context) {
        // Resolves the colour through ContextCompat, so the current theme and platform level are
        // applied.
        return ContextCompat.getColor(context, R.color.accent);
    }

    /** Buttons' background, which shows when they are pressed. */
    public static Drawable getButtonBackground(Context context) {
        return context.getDrawable(R.drawable.button_background);
    }

    public static Drawable getRemoveDrawable(Context context) {
        return context.getDrawable(R.drawable.ic_remove);
    }

    /** The default picture as a bitmap. */
    public static Bitmap getDefaultAvatar(Context context, boolean round) {
        // Drawn at a fixed 96 by 96 pixels by the same helper that draws contact avatars.
        return AvatarBitmapLoader.draw(context, R.drawable.avatar_default, 96, 96);
    }

    public static int getBackgroundColor(Context context) {
        // Resolved the same way as the primary colour.
        return ContextCompat.getColor(context, R.color.black);
    }
}
