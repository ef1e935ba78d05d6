package avatars;

import android.graphics.drawable.Drawable;

import com.tellevel.astrachat.views.roster.RosterViews;

import app.notify.AvatarLoader;

/**
 * Puts a picture into a row, if the row still shows the item it was loaded for.
 */
public class AvatarTarget implements AvatarLoader.Target {
    private final RosterViews.RowHolder holder;
    private final int key;

    public AvatarTarget(RosterViews.RowHolder holder, int key) {
        this.holder = holder;
        this.key = key;
    }

    @Override
    public void setImage(Drawable image) {
        // A recycled row may by now show another item; a picture for an old key is dropped rather
        // than shown there.
        synchronized (holder) {
            if (holder.boundKey == key) {
                holder.avatarView.setImageDrawable(image);
            }
        }
    }
}
