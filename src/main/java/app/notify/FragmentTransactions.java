/*
 * Adds a fragment to a container and commits synchronously, so it is attached when the call
 * returns.
 */
package app.notify;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Fragment changes made at once.
 */
public class FragmentTransactions {
    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().add(containerId, fragment).commitNow();
    }
}
