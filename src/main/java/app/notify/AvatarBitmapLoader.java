package app.notify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.PhoneNumber;

/**
 * A contact's picture as a bitmap of the size asked for.
 */
public class AvatarBitmapLoader {
    /**
     * Every contact gets the default avatar of the account's presence manager, drawn at the size
     * asked.
     */
    public static Bitmap load(Context context, PhoneNumber number, Account account, int width, int height, boolean cached) {
        return draw(context, AccountManager.getPresenceManager(account).getDefaultAvatar(), width, height);
    }

    /** The drawable as a bitmap of the size given. */
    static Bitmap draw(Context context, int drawable, int width, int height) {
        // ARGB_8888 keeps an alpha channel, so transparent parts of the drawable stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable avatar = context.getDrawable(drawable);
        // A drawable's bounds start empty and it then draws nothing; these stretch it over the
        // whole bitmap.
        avatar.setBounds(0, 0, width, height);
        avatar.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The bitmap as PNG. */
    public static byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
