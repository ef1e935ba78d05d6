/*
 * Stand-in for the Android support library's Fragment, which no registry here serves: the work
 * goes to android.app.Fragment.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
