/*
 * In-process stand-in for the messaging service the app talks to, which cannot be had here. It
 * works on its own state: the SMS codes it sends are kept in an outbox that a try or a test reads,
 * the numbers that pass the code check register as users, and each user has a roster, a presence
 * and the features of their client. It can be made unreachable. A try or a test plays another
 * user's phone through it; the app reaches it only through its own client classes
 * (ConnectionHandler, PresenceManager, ...).
 */
package service;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MessagingService {
    public static final String DOMAIN = "localhost";

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> outbox = new HashMap<String, String>();
    private static final Set<String> verified = new HashSet<String>();
    private static final Set<String> users = new HashSet<String>();
    private static final Map<String, Map<String, Entry>> rosters = new HashMap<String, Map<String, Entry>>();
    private static final Map<String, String> online = new HashMap<String, String>();
    private static final Map<String, Set<String>> features = new HashMap<String, Set<String>>();
    private static final Map<String, List<Runnable>> listeners = new HashMap<String, List<Runnable>>();
    private static final List<String> calls = new ArrayList<String>();
    private static boolean reachable = true;
    private static boolean answering = true;

    /** One user's roster entry for another number. */
    public static class Entry {
        public String alias;
        public boolean subscribed;
        public boolean pendingOut;
        public boolean pendingIn;
        public boolean blocked;
    }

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

    /** A service that does not answer lets lookups time out. */
    public static synchronized void setAnswering(boolean answering) {
        MessagingService.answering = answering;
    }

    /** Whether the number is registered; null when the service does not answer. */
    public static synchronized Boolean lookup(String number) throws IOException {
        checkReachable();
        return answering ? users.contains(number) : null;
    }

    public static synchronized boolean isRegistered(String number) {
        return users.contains(number);
    }

    /** Told whenever the user's roster or a contact's presence changes. */
    public static synchronized void listen(String user, Runnable listener) {
        listeners.computeIfAbsent(user, key -> new ArrayList<Runnable>()).add(listener);
    }

    public static synchronized Map<String, Entry> roster(String user) {
        return new TreeMap<String, Entry>(entries(user));
    }

    /** Asks to see the other's presence: pending out for one, pending in for the other. */
    public static synchronized void subscribe(String user, String contact, String alias) {
        Entry entry = entry(user, contact);
        entry.alias = alias;
        if (!entry.subscribed) {
            entry.pendingOut = true;
            entry(contact, user).pendingIn = true;
        }
        changed(user, contact);
    }

    /** Accepting makes both subscribed; rejecting withdraws the request on both sides. */
    public static synchronized void answerSubscription(String user, String contact, boolean accept) {
        Entry entry = entry(user, contact);
        Entry other = entry(contact, user);
        entry.pendingIn = other.pendingOut = false;
        entry.subscribed = other.subscribed = accept;
        if (!accept && !entry.pendingOut) {
            entries(user).remove(contact);
        }
        changed(user, contact);
    }

    public static synchronized void cancelSubscription(String user, String contact) {
        entry(user, contact).pendingOut = false;
        entry(contact, user).pendingIn = false;
        changed(user, contact);
    }

    public static synchronized void removeContact(String user, String contact) {
        entries(user).remove(contact);
        Entry other = entries(contact).get(user);
        if (other != null) {
            other.subscribed = other.pendingIn = false;
        }
        changed(user, contact);
    }

    public static synchronized void setAlias(String user, String contact, String alias) {
        entry(user, contact).alias = alias;
        changed(user);
    }

    public static synchronized void setBlocked(String user, String contact, boolean blocked) {
        entry(user, contact).blocked = blocked;
        changed(user);
    }

    /** Another phone comes online with a status message and the features of its client. */
    public static synchronized void setOnline(String user, String statusMessage, String... clientFeatures) {
        online.put(user, statusMessage);
        features.put(user, new HashSet<String>(List.of(clientFeatures)));
        changed(rosters.keySet().toArray(new String[0]));
    }

    public static synchronized void setOffline(String user) {
        online.remove(user);
        changed(rosters.keySet().toArray(new String[0]));
    }

    /** The status message of an online user; null when offline. */
    public static synchronized String statusOf(String user) {
        return online.get(user);
    }

    public static synchronized Set<String> featuresOf(String user) {
        return features.getOrDefault(user, new HashSet<String>());
    }

    /** Rings the other phone, which must be online; the calls placed read "caller>callee". */
    public static synchronized void call(String user, String contact) throws IOException {
        if (!online.containsKey(contact)) {
            throw new IOException(contact + " is offline");
        }
        calls.add(user + ">" + contact);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    private static Map<String, Entry> entries(String user) {
        return rosters.computeIfAbsent(user, key -> new HashMap<String, Entry>());
    }

    private static Entry entry(String user, String contact) {
        return entries(user).computeIfAbsent(contact, key -> new Entry());
    }

    private static void changed(String... users) {
        for (String user : users) {
            for (Runnable listener : new ArrayList<Runnable>(listeners.getOrDefault(user, new ArrayList<Runnable>()))) {
                listener.run();
            }
        }
    }

    private static void checkReachable() throws IOException {
        if (!reachable) {
            throw new IOException("service unreachable");
        }
    }
}
