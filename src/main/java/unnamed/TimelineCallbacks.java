package unnamed;

import android.view.View;

/**
 * What the items of a chat's timeline ask of the chat screen.
 */
public interface TimelineCallbacks {
    /**
     * Gets the entry's item when its row is long-pressed.
     */
    void onItemLongClick(Object item);

    /** Shows the actions that the transfer allows in its row. */
    void bindTransfer(View row, FileTransfer transfer);
}
