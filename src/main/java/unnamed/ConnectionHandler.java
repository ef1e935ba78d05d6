package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import service.MessagingService;

/**
 * The app's connection to the service. An IOException means the service cannot be reached.
 */
public class ConnectionHandler {
    /**
     * In milliseconds, since postDelayed takes milliseconds: 20000 is 20 seconds.
     */
    static final long LOOKUP_TIMEOUT = 20000;

    /** Hears the answer to a number lookup, on the main thread. */
    public interface LookupListener {
        void onRegistered(boolean registered);

        void onFailed();

        void onTimeout();
    }

    /** Asks whether the number is registered; no answer within the timeout is a timeout. */
    public void lookup(final String number, final LookupListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Runnable timeout = listener::onTimeout;
        main.postDelayed(timeout, LOOKUP_TIMEOUT);
        // The timeout is scheduled before the lookup is posted. The lookup then runs on the main
        // thread, so the timeout cannot fire while the lookup is running.
        main.post(() -> {
            try {
                Boolean registered = MessagingService.lookup(number);
                if (registered != null) {
                    // The timeout is removed before the answer is given, so the listener hears one
                    // outcome. A null answer removes nothing, so onTimeout follows after 20
                    // seconds.
                    main.removeCallbacks(timeout);
                    listener.onRegistered(registered);
                }
            } catch (IOException e) {
                main.removeCallbacks(timeout);
                listener.onFailed();
            }
        });
    }

    public boolean isConnected() {
        return MessagingService.isReachable();
    }

    /** What the server offers. */
    public xmpp.disco.DiscoInfo getServerInfo() {
        xmpp.disco.DiscoInfo info = xmpp.disco.DiscoInfo.newInfo("server", new xmpp.Jid(MessagingService.DOMAIN));
        // The identity and feature are present only when the service offers HTTP upload. Callers
        // test the info for that.
        if (MessagingService.offersHttpUpload()) {
            info.addIdentity(new xmpp.disco.DiscoInfo.Identity("store", "store", "upload"));
            info.addFeature("urn:xmpp:http:upload:0");
        }
        return info;
    }

    /**
     * False means the service did not send the code. ManggaSetupModel shows false as 10 and an
     * IOException as 11.
     */
    public boolean requestSmsCode(String number) throws IOException {
        return MessagingService.sendSmsCode(number);
    }

    public boolean checkCode(String number, String code) throws IOException {
        return MessagingService.checkCode(number, code);
    }

    /**
     * Returns the registered account's name, or null when the service did not complete the
     * registration.
     */
    public String register(String number) throws IOException {
        return MessagingService.register(number);
    }
}
