/*
 * Stand-in for the Android support library's AppCompatActivity, which no registry here serves:
 * only the members the app calls, handing the work to android.app.Activity.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;

public class AppCompatActivity extends Activity {
    private ActionBar supportActionBar;
    private Menu optionsMenu;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null && getActionBar() != null) {
            supportActionBar = new ActionBar(getActionBar());
        }
        return supportActionBar;
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            optionsMenu = menu;
        }
        return super.onPreparePanel(featureId, view, menu);
    }

    /** Prepares the options menu shown again: its items keep their action views. */
    public void supportInvalidateOptionsMenu() {
        // The support library recreates the menu instead; this only re-prepares it.
        if (optionsMenu == null) {
            invalidateOptionsMenu();
        } else {
            onPrepareOptionsMenu(optionsMenu);
        }
    }
}
