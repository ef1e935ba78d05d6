package unnamed;

import java.io.IOException;

import service.MessagingService;

/**
 * The app's connection to the service. An IOException means the service cannot be reached.
 */
public class ConnectionHandler {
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
