/*
 * Hosts the contact picker's RecyclerView. The adapter may be set before or after the view exists;
 * whichever happens second connects them.
 */
package com.tellevel.astrachat.views.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the contacts to pick from.
 */
public class SelectContactFragment extends Fragment {
    private RecyclerView list;
    private SelectContactAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(getContext(), null);
        list.setAdapter(adapter);
        return list;
    }

    public void setAdapter(SelectContactAdapter adapter) {
        this.adapter = adapter;
        // Before onCreateView the list is null; the adapter is kept and applied there.
        if (list != null) {
            list.setAdapter(adapter);
        }
    }
}
