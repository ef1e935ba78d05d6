/*
 * Reads and writes plain text on the system clipboard, through the ClipboardManager looked up once
 * when the object is built; getText looks only at the first item of the primary clip.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Text on Android's clipboard.
 */
public class Clipboard {
    private final ClipboardManager clipboard;

    public Clipboard(Context context) {
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** Null when the clipboard holds no text. */
    public String getText() {
        ClipData clip = clipboard.getPrimaryClip();
        // Null covers three cases: no primary clip, a clip with no items, or a first item that
        // carries no text.
        return clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null ? null
                : clip.getItemAt(0).getText().toString();
    }

    public void setText(String text) {
        // The clip gets no label, only the text as a plain-text item.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
