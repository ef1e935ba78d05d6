/*
 * In-process stand-in for the messaging service the app talks to, which cannot be had here. It
 * works on its own state: the SMS codes it sends are kept in an outbox that a try or a test reads,
 * and the numbers that pass the code check register as users. It can be made unreachable. The app
 * reaches it only through its own client classes (ConnectionHandler, ...).
 */
package service;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MessagingService {
    public static final String DOMAIN = "localhost";

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> outbox = new HashMap<String, String>();
    private static final Set<String> verified = new HashSet<String>();
    private static final Set<String> users = new HashSet<String>();
    private static boolean reachable = true;

    public static synchronized void setReachable(boolean reachable) {
        MessagingService.reachable = reachable;
    }

    /** The last code sent by SMS to the number, as the phone would receive it. */
    public static synchronized String readSms(String number) {
        return outbox.get(number);
    }

    /** Sends a new random code to the number; a number that is no phone number gets none. */
    public static synchronized boolean sendSmsCode(String number) throws IOException {
        checkReachable();
        if (!number.matches("\\d{8,15}")) {
            return false;
        }
        outbox.put(number, String.format("%04d", random.nextInt(10000)));
        verified.remove(number);
        return true;
    }

    public static synchronized boolean checkCode(String number, String code) throws IOException {
        checkReachable();
        boolean right = code.equals(outbox.get(number));
        if (right) {
            verified.add(number);
        }
        return right;
    }

    /** Registers a number whose code was checked, and returns its address; null otherwise. */
    public static synchronized String register(String number) throws IOException {
        checkReachable();
        if (!verified.remove(number)) {
            return null;
        }
        users.add(number);
        return number + "@" + DOMAIN;
    }

    private static void checkReachable() throws IOException {
        if (!reachable) {
            throw new IOException("service unreachable");
        }
    }
}
