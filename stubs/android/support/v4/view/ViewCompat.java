/*
 * Stand-in for the Android support library's ViewCompat, which no registry here serves: the work
 * goes to android.view.View.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static ViewPropertyAnimatorCompat animate(View view) {
        return new ViewPropertyAnimatorCompat(view.animate());
    }
}
