/*
 * Stand-in for the Android support library's MenuItemCompat, which no registry here serves: the
 * work goes to android.view.MenuItem.
 */
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {
    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }

    public static MenuItem setActionView(MenuItem item, View view) {
        return item.setActionView(view);
    }
}
