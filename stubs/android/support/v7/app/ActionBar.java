/*
 * Stand-in for the Android support library's ActionBar, which no registry here serves: only the
 * members the app calls, handing the work to android.app.ActionBar.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void show() {
        actionBar.show();
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public void setIcon(int resId) {
        actionBar.setIcon(resId);
    }

    public void setTitle(int resId) {
        actionBar.setTitle(resId);
    }
}
