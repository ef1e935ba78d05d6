package com.tellevel.astrachat.views.roster;

import android.support.v7.widget.RecyclerView;

import com.tellevel.astrachat.views.ActivityProvider;

/**
 * One row of a roster list: the data it shows and how it binds to its holder.
 */
public abstract class RosterItem<T> {
    protected final ActivityProvider owner;
    /**
     * ContactItem always passes 0.
     */
    protected final int key;
    protected T data;

    protected RosterItem(ActivityProvider owner, int key, T data) {
        this.owner = owner;
        this.key = key;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * Replacing the data does not redraw. The adapter must be notified.
     */
    public void setData(T data) {
        this.data = data;
    }

    public abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder);
}
