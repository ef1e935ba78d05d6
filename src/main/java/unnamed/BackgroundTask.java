package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs once each time the app goes to the background: locks the screen when a lock is set.
 */
public class BackgroundTask extends Thread {
    @Override
    public void run() {
        AppLog.log("BackgroundTask: the app went to the background");
        final ScreenLockSupport screenLock = (ScreenLockSupport) ViewModel.service(ScreenLockSupport.class);
        // The lock state is read on this thread.
        if (screenLock.isLockSet()) {
            // Locking touches the screen, which Android allows only on the main thread, so the
            // call is posted there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    screenLock.lockScreen();
                }
            });
        }
    }
}
