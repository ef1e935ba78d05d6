/*
 * Starts the app under Robolectric from its manifest launch intent and prints the title and
 * visible texts of the first screen that stays open, asserting nothing.
 */
package com.tellevel.mangga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Starts the app under Robolectric as the host does (the application, then the manifest's launcher
 * activity) and prints what the first screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's class is looked up by name from the intent, so the test needs no
        // compile-time link to the app's activities.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        if (activity.isFinishing()) {
            // An account is saved: the launcher made way for the roster.
            Intent roster = shadowOf(app).getNextStartedActivity();
            activity = Robolectric.buildActivity(Class.forName(roster.getComponent().getClassName())
                    .asSubclass(Activity.class), roster).setup().get();
        }
        System.out.println("[" + activity.getActionBar().getTitle() + "]");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        // EditText is tested before TextView because an EditText is a TextView too and would
        // otherwise print without its hint.
        if (view instanceof EditText) {
            System.out.println("  field: " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
