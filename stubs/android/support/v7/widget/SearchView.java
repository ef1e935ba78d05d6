/*
 * Stand-in for the Android support library's SearchView, which no registry here serves: the work
 * goes to android.widget.SearchView.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Unlike the support library's SearchView, which extends LinearLayoutCompat, this one is a
 * framework SearchView.
 */
public class SearchView extends android.widget.SearchView {
    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
    }

    public SearchView(Context context) {
        super(context);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
    }
}
