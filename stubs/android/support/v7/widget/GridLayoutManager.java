/*
 * Stand-in for the Android support library's GridLayoutManager, which no registry here serves: the
 * stand-in RecyclerView lays its rows out in one column.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    /**
     * Ignores spanCount, unlike the library's grid.
     */
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
    }
}
