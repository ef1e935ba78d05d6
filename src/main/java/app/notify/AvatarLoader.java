package app.notify;

import android.content.Context;
import android.graphics.drawable.Drawable;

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

    public static void load(Target target, Contact contact, Context context, int defaultAvatar) {
        target.setImage(context.getDrawable(defaultAvatar));
    }
}
