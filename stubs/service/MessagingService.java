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
    private static final Map<String, List<Message>> inboxes = new HashMap<String, List<Message>>();
    private static final Map<String, String> keys = new HashMap<String, String>();
    private static final Map<String, String> sessions = new HashMap<String, String>();
    private static final Map<Long, Transfer> transfers = new HashMap<Long, Transfer>();
    private static final Map<String, Room> rooms = new HashMap<String, Room>();
    private static long lastId;
    private static boolean reachable = true;
    private static boolean answering = true;
    private static boolean httpUpload = true;

    /** A message on its way: new text, a correction of an earlier one, or a file. */
    public static class Message {
        public final long id;
        public final String from;
        public final String text;
        public final long burnTime;
        public final boolean correction;
        public final Transfer transfer;
        /** For an event in a room: the room, what happened (a GroupChatEvent predicate) and its subject. */
        public String room;
        public int predicate;
        public String subject;

        Message(long id, String from, String text, long burnTime, boolean correction, Transfer transfer) {
            this.id = id;
            this.from = from;
            this.text = text;
            this.burnTime = burnTime;
            this.correction = correction;
            this.transfer = transfer;
        }
    }

    /** A group chat room: its members' affiliations ("owner", "admin", "member") by number. */
    public static class Room {
        public final String id;
        public final String server;
        public String name;
        public final Map<String, String> members = new TreeMap<String, String>();

        Room(String id, String name, String server) {
            this.id = id;
            this.name = name;
            this.server = server;
        }
    }

    /** A file on its way; the states are the app's FileTransfer states. */
    public static class Transfer {
        public final long id;
        public final String from;
        public final String to;
        public final String name;
        public final byte[] data;
        public int state;

        Transfer(long id, String from, String to, String name, byte[] data) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.name = name;
            this.data = data;
        }
    }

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
        keys.put(number, String.format("%040x", new java.math.BigInteger(160, random)));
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

    public static synchronized boolean isReachable() {
        return reachable;
    }

    /** Queues a message for the contact; a correction replaces the message with the same id. */
    public static synchronized long send(String user, String contact, String text, long burnTime, long correctedId)
            throws IOException {
        checkReachable();
        long id = correctedId > 0 ? correctedId : ++lastId;
        inboxes.computeIfAbsent(contact, key -> new ArrayList<Message>())
                .add(new Message(id, user, text, burnTime, correctedId > 0, null));
        changed(contact);
        return id;
    }

    /** Hands over the messages queued for the user. */
    public static synchronized List<Message> receive(String user) {
        List<Message> messages = inboxes.remove(user);
        return messages == null ? new ArrayList<Message>() : messages;
    }

    /** The fingerprint of the user's public key. */
    public static synchronized String publicKey(String user) {
        return keys.getOrDefault(user, "");
    }

    /**
     * The secured state of the user's session with the contact: "plaintext" until a key exchange
     * starts, then "awaitingdhkey" until the contact's phone answers, "encrypted" once it has, and
     * "finished" once the contact ends it.
     */
    public static synchronized String otrState(String user, String contact) {
        return sessions.getOrDefault(user + ">" + contact, "plaintext");
    }

    /** Starts the key exchange with an online contact. */
    public static synchronized void startKeyExchange(String user, String contact) {
        if (online.containsKey(contact) && otrState(user, contact).equals("plaintext")) {
            sessions.put(user + ">" + contact, "awaitingdhkey");
            changed(user, contact);
        }
    }

    /** The contact's phone answers a key exchange, or ends the secured session. */
    public static synchronized void answerKeyExchange(String contact, String user, boolean end) {
        sessions.put(user + ">" + contact, end ? "finished" : "encrypted");
        sessions.put(contact + ">" + user, end ? "finished" : "encrypted");
        changed(user, contact);
    }

    /** Offers a file to the contact (Jingle): 0 until they answer. */
    public static synchronized long offerFile(String user, String contact, String name, byte[] data) throws IOException {
        checkReachable();
        Transfer transfer = new Transfer(++lastId, user, contact, name, data);
        transfers.put(transfer.id, transfer);
        inboxes.computeIfAbsent(contact, key -> new ArrayList<Message>())
                .add(new Message(transfer.id, user, name, 0, false, transfer));
        changed(contact);
        return transfer.id;
    }

    /** Moves a transfer on: 5 done, 3 declined, 4 cancelled, 0 offered again. */
    public static synchronized void setTransferState(long id, int state) {
        Transfer transfer = transfers.get(id);
        transfer.state = state;
        changed(transfer.from, transfer.to);
    }

    public static synchronized Transfer transfer(long id) {
        return transfers.get(id);
    }

    /** Uploads the transfer's file to the service by HTTP, where the contact fetches it: done. */
    public static synchronized void upload(long id) throws IOException {
        checkReachable();
        if (!httpUpload) {
            throw new IOException("no upload service");
        }
        setTransferState(id, 5);
    }

    /** Creates a room owned by the user. */
    public static synchronized String createRoom(String user, String name, String server) {
        Room room = new Room("room" + (++lastId), name, server);
        rooms.put(room.id, room);
        room.members.put(user, "owner");
        event(room, user, 6, null, user);
        return room.id;
    }

    public static synchronized Room room(String id) {
        return rooms.get(id);
    }

    /** The invited user is told (a member invited again rejoins); the others see a new one join. */
    public static synchronized void invite(String roomId, String user, String number) {
        Room room = rooms.get(roomId);
        boolean member = room.members.containsKey(number);
        room.members.putIfAbsent(number, "member");
        event(room, user, member ? 7 : 3, null, number);
        for (String other : room.members.keySet()) {
            if (!member && !other.equals(number)) {
                event(room, number, 5, null, other);
            }
        }
    }

    public static synchronized void renameRoom(String roomId, String user, String name) {
        Room room = rooms.get(roomId);
        room.name = name;
        for (String member : room.members.keySet()) {
            event(room, user, 0, name, member);
        }
    }

    public static synchronized void setAffiliation(String roomId, String number, String affiliation) {
        rooms.get(roomId).members.put(number, affiliation);
        changed(rooms.get(roomId).members.keySet().toArray(new String[0]));
    }

    /** The one leaving is told they left; the others see them leave. */
    public static synchronized void leaveRoom(String roomId, String number) {
        Room room = rooms.get(roomId);
        room.members.remove(number);
        event(room, number, 1, null, number);
        for (String member : room.members.keySet()) {
            event(room, number, 4, null, member);
        }
    }

    public static synchronized void destroyRoom(String roomId) {
        Room room = rooms.remove(roomId);
        for (String member : room.members.keySet()) {
            event(room, null, 2, null, member);
        }
    }

    /** Plain text in the room. */
    public static synchronized void say(String roomId, String user, String text) {
        Room room = rooms.get(roomId);
        for (String member : room.members.keySet()) {
            event(room, user, 8, text, member);
        }
    }

    private static void event(Room room, String actor, int predicate, String subject, String to) {
        Message message = new Message(++lastId, actor, subject, 0, false, null);
        message.room = room.id;
        message.predicate = predicate;
        message.subject = subject;
        inboxes.computeIfAbsent(to, key -> new ArrayList<Message>()).add(message);
        changed(to);
    }

    /** Whether the server offers HTTP upload. */
    public static synchronized boolean offersHttpUpload() {
        return httpUpload;
    }

    public static synchronized void setHttpUpload(boolean httpUpload) {
        MessagingService.httpUpload = httpUpload;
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
