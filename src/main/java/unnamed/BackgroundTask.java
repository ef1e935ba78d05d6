package unnamed;

/**
 * Runs once each time the app goes to the background.
 */
public class BackgroundTask extends Thread {
    @Override
    public void run() {
        AppLog.log("BackgroundTask: the app went to the background");
    }
}
