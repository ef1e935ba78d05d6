package com.tellevel.astrachat.views.roster;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tellevel.astrachat.views.AdapterEventHandler;
import com.tellevel.astrachat.views.RoundedImageView;

/**
 * The row views that the roster lists share.
 */
public class RosterViews {
    /** A row with a name and a picture; clicks go to the event handler with the row's position. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public RoundedImageView avatarView;
        /** The key of the row this holder shows. */
        public int boundKey;

        public RowHolder(View v, final AdapterEventHandler eventHandler) {
            super(v);
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed; the handler gets that value.
            v.setOnClickListener(view -> eventHandler.onAdapterClickHandler(getAdapterPosition()));
            v.setOnLongClickListener(view -> {
                eventHandler.onAdapterLongClickHandler(getAdapterPosition());
                // Returning true consumes the long click, so no ordinary click follows it.
                return true;
            });
        }
    }
}
