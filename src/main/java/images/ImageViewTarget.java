/*
 * Adapts an ImageView to the avatar loader's Target, so each image the loader delivers replaces
 * the view's current drawable.
 */
package images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.notify.AvatarLoader;

/**
 * Shows a loaded picture in an ImageView.
 */
public class ImageViewTarget implements AvatarLoader.Target {
    private final ImageView view;

    public ImageViewTarget(ImageView view) {
        this.view = view;
    }

    @Override
    public void setImage(Drawable image) {
        view.setImageDrawable(image);
    }
}
