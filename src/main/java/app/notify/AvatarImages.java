package app.notify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

    public static Drawable getRemoveDrawable(Context context) {
        return context.getDrawable(R.drawable.ic_remove);
    }

    /** The default picture as a bitmap. */
    public static Bitmap getDefaultAvatar(Context context, boolean round) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Drawable avatar = context.getDrawable(R.drawable.avatar_default);
        avatar.setBounds(0, 0, 96, 96);
        avatar.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int getBackgroundColor(Context context) {
        return ContextCompat.getColor(context, R.color.black);
    }
}
