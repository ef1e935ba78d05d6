package app.notify;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tellevel.stealth.R;
import unnamed.Contact;

/**
 * Puts a contact's picture into a view. The service keeps no pictures, so each contact shows the
 * default one.
 */
public class AvatarLoader {
    /** Where a picture goes. */
    public interface Target {
        void setImage(Drawable image);
    }

    /** Without a default picture given, the app's own. */
    public static void load(Target target, Contact contact, Context context, Integer defaultAvatar) {
        // The contact is not looked at. A null defaultAvatar falls back to the app's default
        // picture, so callers may pass null.
        target.setImage(context.getDrawable(defaultAvatar == null ? R.drawable.avatar_default : defaultAvatar));
    }
}
