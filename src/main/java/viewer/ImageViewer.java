/*
 * Shows image bytes passed in an intent in a bare ImageView. createIntent packs the title, bytes,
 * expiry time and secure flag as extras. onCreate reads them back and finishes at once when the
 * current time is past the expiry.
 */
package viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows an image full size, until the time it expires.
 */
public class ImageViewer extends Activity {
    private static final String IMAGE = "image";
    private static final String EXPIRES = "expires";
    private static final String SECURE = "secure";

    /** Null when there is no image to show. */
    public static Intent createIntent(Context context, String title, byte[] image, long expires, boolean secure) {
        if (image == null) {
            return null;
        }
        return new Intent(context, ImageViewer.class).putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(IMAGE, image).putExtra(EXPIRES, expires).putExtra(SECURE, secure);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing expiry reads as 0, so such an intent always closes at once; the return stops
        // the rest of onCreate from running after finish.
        if (System.currentTimeMillis() > getIntent().getLongExtra(EXPIRES, 0)) {
            finish();
            return;
        }
        // Secure is on unless the extra is explicitly false.
        if (getIntent().getBooleanExtra(SECURE, true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (getIntent().getStringExtra(Intent.EXTRA_TITLE) != null) {
            setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        }
        byte[] image = getIntent().getByteArrayExtra(IMAGE);
        ImageView view = new ImageView(this);
        view.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        setContentView(view);
    }
}
