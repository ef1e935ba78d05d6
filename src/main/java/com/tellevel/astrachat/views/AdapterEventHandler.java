package com.tellevel.astrachat.views;

import android.widget.CompoundButton;

/**
 * Told of clicks, long clicks and switches on the rows of a list.
 */
public interface AdapterEventHandler {
    void onAdapterClickHandler(int position);

    void onAdapterLongClickHandler(int position);

    /**
     * compoundButton is the switch that changed; isChecked is its new state.
     */
    void onAdapterCheckedChangedHandler(int position, boolean isChecked, CompoundButton compoundButton);
}
