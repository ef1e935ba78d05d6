/*
 * Stand-in for the Android support library's ContextCompat, which no registry here serves: only
 * the members the app calls, handing the work to android.content.Context.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
