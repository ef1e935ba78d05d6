package com.tellevel.astrachat.views.roster;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tellevel.astrachat.views.AdapterEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of roster rows. Subclasses make a row for each item and bind it.
 */
public abstract class BaseRosterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Activity activity;
    protected AdapterEventHandler eventHandler;
    /**
     * Rows in display order. A row's index is its adapter position.
     */
    private final List<RosterItem<?>> rows = new ArrayList<RosterItem<?>>();
    private View emptyView;

    protected BaseRosterAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setEventHandler(AdapterEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /** Shown while the list has no rows. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyRowsChanged();
    }

    /** Section titles for a list of the given number of items. */
    protected abstract String[] getSections(int size);

    /**
     * updateUI false lets callers add many rows and redraw once.
     */
    protected abstract void addItem(T item, boolean updateUI);

    /** Called when a row has been updated or removed. */
    protected abstract void onRowUpdated(RosterItem<?> item);

    /** Called when the list is taken off its view. */
    protected abstract void onFinish();

    public void add(T item) {
        addItem(item, true);
    }

    protected void addRow(int index, RosterItem<?> row, boolean updateUI) {
        rows.add(index, row);
        if (updateUI) {
            notifyRowsChanged();
        }
    }

    protected RosterItem<?> getRow(int position) {
        return rows.get(position);
    }

    public Object getItem(int position) {
        return rows.get(position).getData();
    }

    public int indexOf(Object item) {
        for (int i = 0; i < rows.size(); i++) {
            // Matches row data by equals and returns the first match, or -1 when there is none.
            if (rows.get(i).getData().equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public void removeItem(Object item) {
        int index = indexOf(item);
        if (index >= 0) {
            // The removed row is handed on before the list redraws.
            onRowUpdated(rows.remove(index));
            notifyRowsChanged();
        }
    }

    protected void clear() {
        // Does not redraw. Callers notify after refilling.
        rows.clear();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public void notifyRowsChanged() {
        notifyDataSetChanged();
        if (emptyView != null) {
            // The empty view shows exactly when there are no rows.
            emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Names show as ciphertext while the app is locked. */
    public void onEncryptionChanged() {
        notifyRowsChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // The list has been taken off its RecyclerView.
        onFinish();
    }
}
