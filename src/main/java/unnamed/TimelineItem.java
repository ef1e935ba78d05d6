package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tellevel.stealth.R;

/**
 * One entry of a chat's timeline: a message, or an event in a group chat.
 */
public abstract class TimelineItem<T> {
    protected final Context context;
    protected final T item;
    protected final TimelineCallbacks callbacks;
    /** Who the entry is from; null for the user. */
    protected Object sender;

    public TimelineItem(Activity activity, T item, TimelineCallbacks callbacks) {
        // Holds the activity, so the activity lives at least as long as this item.
        this.context = activity;
        this.item = item;
        this.callbacks = callbacks;
    }

    public void setSender(Object sender) {
        this.sender = sender;
    }

    /**
     * Each kind of entry returns its own value, which selects its row layout.
     */
    public abstract int getViewType();

    public abstract void bindView(ItemHolder holder);

    /** What every entry does: a long press reaches the chat screen. */
    protected void bindCommon(ItemHolder holder) {
        holder.itemView.setOnLongClickListener(view -> {
            callbacks.onItemLongClick(item);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    /** The views of a timeline row. */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView messageText;

        public ItemHolder(View view) {
            super(view);
            // This is null when the row's layout has no view with this id.
            messageText = view.findViewById(R.id.message_text);
        }
    }
}
