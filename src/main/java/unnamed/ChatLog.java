/*
 * Wraps MessagingService for one account. Incoming messages arrive through receive, which the
 * constructor registers with the service. send, edit and sendFile store the outgoing message and
 * then call receive too, so each of these paths ends by running the listeners. History is kept in
 * a ChatHistory, and messages with a burn time are removed by a timer on the main thread. Rooms
 * are read from the service each time getGroup or getParticipants is called.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import models.Affiliation;
import models.GroupChatParticipant;
import models.GroupChatRole;
import service.MessagingService;
import xmpp.Jid;

/**
 * The account's conversations with the service: messages sent and received, corrections, the
 * secured state, files, and messages burnt after their burn time.
 */
public class ChatLog {
    private final Account account;
    private final FileStore fileStore;
    private final ChatHistory history = new ChatHistory();
    /**
     * Copy-on-write, so a listener may add or remove listeners while they are being run.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();
    /**
     * Burn timers run on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    ChatLog(Account account, FileStore fileStore) {
        this.account = account;
        this.fileStore = fileStore;
        // Registered in the constructor, so the chat log starts taking messages as soon as its
        // holder builds it.
        MessagingService.listen(account.getUsername(), this::receive);
    }

    public ChatHistory getHistory() {
        return history;
    }

    /** Told of every change: messages, presence, the secured state, transfers. */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /** Takes the messages the service holds for the account. */
    public void receive() {
        for (MessagingService.Message message : MessagingService.receive(account.getUsername())) {
            // Looked up under the sender's number; a correction whose message is not found falls
            // through and is stored as a new message.
            ChatMessage known = history.find(message.from, message.id);
            if (message.room != null) {
                // A message without a sender gets a null participant and an empty name; a sender
                // missing from the room's members, or a room the service no longer has, counts as
                // a plain member.
                GroupChatParticipant sender = message.from == null ? null
                        : participant(message.from, MessagingService.room(message.room) == null ? "member"
                                : MessagingService.room(message.room).members.getOrDefault(message.from, "member"),
                                AccountManager.getPresenceManager(account).getContacts());
                add(message.room, new GroupChatEvent(message.id, message.predicate, message.subject,
                        sender == null ? "" : sender.getDisplayName(), sender));
            } else if (message.correction && known != null) {
                known.setText(message.text);
            } else {
                // For a message with a transfer, its text is used both as the transfer's name and
                // as the file name looked up in the file store.
                add(message.from, new ChatMessage(message.id, false, message.text, message.burnTime, message.transfer == null
                        ? null : new FileTransfer(message.id, false, message.text, fileStore.getFile(message.text))));
            }
        }
        // Run once per call after the whole batch, also when no message arrived.
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    private void add(final String number, final ChatMessage message) {
        history.add(number, message);
        if (message.getBurnTime() > 0) {
            // The burn time is in seconds, so 30 gives a delay of 30000 ms. After removing the
            // message, receive is called to take new messages and tell the listeners.
            main.postDelayed(() -> {
                history.remove(number, message);
                receive();
            }, message.getBurnTime() * 1000);
        }
    }

    public void send(String number, String text, long burnTime) throws IOException {
        // The service returns the id the message is stored under; receive then tells the listeners
        // and takes any messages waiting.
        add(number, new ChatMessage(MessagingService.send(account.getUsername(), number, text, burnTime, 0), true, text,
                burnTime, null));
        receive();
    }

    /** Corrects a message sent before, on both sides. */
    public void edit(String number, long id, String text) throws IOException {
        // The id marks the message as a correction, and it carries no burn time.
        MessagingService.send(account.getUsername(), number, text, 0, id);
        history.find(number, id).setText(text);
        receive();
    }

    /**
     * Sends a file: offered over Jingle, which the contact answers, or else uploaded by HTTP. A
     * file that cannot be read or sent makes a failed transfer, offered to no one.
     */
    public FileTransfer sendFile(String number, File file, String text, boolean jingle) {
        long id;
        try {
            if (!jingle && !MessagingService.offersHttpUpload()) {
                throw new IOException("no upload service");
            }
            id = MessagingService.offerFile(account.getUsername(), number, file.getName(), Files.readAllBytes(file.toPath()));
            if (!jingle) {
                MessagingService.upload(id);
            }
        } catch (IOException e) {
            AppLog.log("ChatLog: sending " + file + " failed, " + e.getMessage());
            // A failure gives a negative id; the transfer keeps it, while the message stores its
            // absolute value.
            id = -System.nanoTime();
        }
        FileTransfer transfer = new FileTransfer(id, true, file.getName(), file);
        add(number, new ChatMessage(Math.abs(id), true, text, 0, transfer));
        receive();
        return transfer;
    }

    /** Saves an incoming file. */
    public void accept(FileTransfer transfer) throws IOException {
        try (OutputStream out = new FileOutputStream(transfer.getIncomingFile())) {
            out.write(MessagingService.transfer(transfer.getId()).data);
        }
        // Reached only when the whole file was written; a failed write throws before the service
        // hears of it.
        MessagingService.setTransferState(transfer.getId(), 5);
    }

    /** 3 declined, 4 cancelled, 0 offered again. */
    public void setTransferState(FileTransfer transfer, int state) {
        MessagingService.setTransferState(transfer.getId(), state);
    }

    public void upload(FileTransfer transfer) throws IOException {
        MessagingService.upload(transfer.getId());
    }

    /** Creates a group chat room that the user owns; returns its id. */
    public String createRoom(String name, String server) {
        return MessagingService.createRoom(account.getUsername(), name, server);
    }

    public void invite(String room, String number) {
        MessagingService.invite(room, account.getUsername(), number);
    }

    public void renameRoom(String room, String name) {
        MessagingService.renameRoom(room, account.getUsername(), name);
    }

    public void grantAdmin(String room, String number) {
        MessagingService.setAffiliation(room, number, "admin");
    }

    /** Plain text to everyone in the room. */
    public void say(String room, String text) {
        MessagingService.say(room, account.getUsername(), text);
    }

    /** The room as a contact, with the user's roles in it; null once the room is closed. */
    public GroupChat getGroup(String room) {
        MessagingService.Room found = MessagingService.room(room);
        if (found == null) {
            return null;
        }
        // Built with no contacts, since only the affiliation matters for the roles.
        GroupChatParticipant self = participant(account.getUsername(), found.members.getOrDefault(account.getUsername(), "member"),
                new ArrayList<PersonalContact>());
        Set<GroupChatRole> roles = EnumSet.noneOf(GroupChatRole.class);
        // Example: an owner gets all three roles, an admin gets ADMIN and PARTICIPANT, and anyone
        // else gets PARTICIPANT only, as GroupChatParticipant.hasRole decides.
        for (GroupChatRole role : GroupChatRole.values()) {
            if (self.hasRole(role)) {
                roles.add(role);
            }
        }
        return new GroupChat(account, room, found.name, found.server, roles);
    }

    public List<GroupChatParticipant> getParticipants(String room) {
        List<GroupChatParticipant> participants = new ArrayList<GroupChatParticipant>();
        // Contacts are fetched once and shared by all members.
        List<PersonalContact> contacts = AccountManager.getPresenceManager(account).getContacts();
        for (Map.Entry<String, String> member : MessagingService.room(room).members.entrySet()) {
            participants.add(participant(member.getKey(), member.getValue(), contacts));
        }
        return participants;
    }

    /** A member, named as the roster (the contacts given) names them. */
    private GroupChatParticipant participant(String number, String affiliation, List<PersonalContact> contacts) {
        String name = new PhoneNumber(number).getFormatted();
        boolean blocked = false;
        for (PersonalContact contact : contacts) {
            // If several contacts share the number, the last one gives the name and blocked state;
            // with none, the formatted number is kept.
            if (contact.getPhoneNumber().getDigits().equals(number)) {
                name = contact.getDisplayName();
                blocked = contact.isBlocked();
            }
        }
        // Locale.ROOT keeps the upper-casing of "admin" to ADMIN independent of the device
        // language; a value with no matching constant makes valueOf throw.
        return new GroupChatParticipant(account, new Jid(number + "@" + account.getDomain()), name,
                Affiliation.valueOf(affiliation.toUpperCase(Locale.ROOT)), number.equals(account.getUsername()), blocked);
    }

    public String getOtrState(String number) {
        return MessagingService.otrState(account.getUsername(), number);
    }

    /** Starts the key exchange, when the contact is online and none has started. */
    public void startKeyExchange(String number) {
        MessagingService.startKeyExchange(account.getUsername(), number);
    }

    public String getPublicKey(String number) {
        return MessagingService.publicKey(number);
    }
}
