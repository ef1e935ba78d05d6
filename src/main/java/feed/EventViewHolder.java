package feed;

import android.view.View;

import unnamed.TimelineItem;

/**
 * The row of an event in a group chat's timeline.
 */
public class EventViewHolder extends TimelineItem.ItemHolder {
    /**
     * Adds nothing to ItemHolder; it marks event rows as their own view type.
     */
    public EventViewHolder(View view) {
        super(view);
    }
}
