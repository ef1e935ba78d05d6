/*
 * Wraps the static MessagingService calls for one account, passing the account's username with
 * each, so the roster and presence code can work against one object per account. The constructor
 * registers a single callback with the service that fans out to whatever listeners are added
 * later. Each read builds fresh PersonalContact, Presence and DiscoInfo objects from the service's
 * current answer, so the results reflect the roster at the moment of the call. close sets the flag
 * that isClosed reports.
 */
package unnamed;

import com.tellevel.stealth.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import service.MessagingService;
import xmpp.Jid;
import xmpp.disco.DiscoInfo;

/**
 * The account's session for the roster and presence, through the service.
 */
public class PresenceManager implements Session {
    private final Account account;
    /**
     * Copy-on-write, so the service callback iterates a snapshot and a listener can add or remove
     * listeners while it runs without a ConcurrentModificationException.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();
    private boolean closed;

    PresenceManager(Account account) {
        this.account = account;
        // One callback per manager; it runs every listener, in the order they were added.
        MessagingService.listen(account.getUsername(), () -> {
            for (Runnable listener : listeners) {
                listener.run();
            }
        });
    }

    /** Told when the roster or a contact's presence changes. */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /**
     * Built anew on each call from the account's username with non-digits stripped, and shown as
     * "+" and the digits: username "4915112345" shows as "+4915112345". The self flag lets
     * RosterModel's commands exclude this row.
     */
    public PersonalContact getSelf() {
        PersonalContact self = new PersonalContact(account, new PhoneNumber(account.getUsername()),
                new PhoneNumber(account.getUsername()).getFormatted());
        self.self = true;
        return self;
    }

    public List<PersonalContact> getContacts() {
        List<PersonalContact> contacts = new ArrayList<PersonalContact>();
        // Each roster key is a number string; a contact without an alias is named by its formatted
        // number.
        for (Map.Entry<String, MessagingService.Entry> item : MessagingService.roster(account.getUsername()).entrySet()) {
            MessagingService.Entry entry = item.getValue();
            PhoneNumber number = new PhoneNumber(item.getKey());
            PersonalContact contact = new PersonalContact(account, number,
                    entry.alias == null ? number.getFormatted() : entry.alias);
            contact.blocked = entry.blocked;
            contact.pendingIncoming = entry.pendingIn;
            contact.pendingOutgoing = entry.pendingOut;
            // An unregistered number counts as an SMS invite, so supportsOtr reports false for it
            // and RosterModel won't open a chat with it.
            contact.invitePending = !MessagingService.isRegistered(item.getKey());
            contacts.add(contact);
        }
        return contacts;
    }

    public Presence getPresence(PhoneNumber number) {
        return new Presence(MessagingService.statusOf(number.getDigits()));
    }

    public int getDefaultAvatar() {
        return R.drawable.avatar_default;
    }

    /** What the contact's client offers. */
    public DiscoInfo getDiscoInfo(PhoneNumber number) {
        // The JID is built the same way as PersonalContact's: digits, "@", the account's domain.
        return DiscoInfo.createWithFeatures(number.getDigits(), new Jid(number.getDigits() + "@" + account.getDomain()),
                MessagingService.featuresOf(number.getDigits()));
    }

    /** Asks the contact to share presence: the request is pending until they answer. */
    public void addContact(Jid jid, String alias, List<String> groups) {
        // Only the JID's local part, the number, reaches the service.
        MessagingService.subscribe(account.getUsername(), jid.getLocalPart(), alias);
    }

    public void setAlias(PhoneNumber number, String alias) {
        MessagingService.setAlias(account.getUsername(), number.getDigits(), alias);
    }

    public void removeContact(PhoneNumber number) {
        MessagingService.removeContact(account.getUsername(), number.getDigits());
    }

    public void setBlocked(PhoneNumber number, boolean blocked) {
        MessagingService.setBlocked(account.getUsername(), number.getDigits(), blocked);
    }

    public void answerSubscription(PhoneNumber number, boolean accept) {
        MessagingService.answerSubscription(account.getUsername(), number.getDigits(), accept);
    }

    public void cancelSubscription(PhoneNumber number) {
        MessagingService.cancelSubscription(account.getUsername(), number.getDigits());
    }

    /** A contact can take a call when online with a client that does Jingle audio. */
    public boolean canCall(PhoneNumber number) {
        // The && short-circuits, so the disco lookup happens only for online contacts.
        return getPresence(number).isOnline() && getDiscoInfo(number).supportsJingleAudio();
    }

    /**
     * An IOException from the service reaches the caller; RosterModel's callCommand logs it.
     */
    public void call(PhoneNumber number) throws IOException {
        MessagingService.call(account.getUsername(), number.getDigits());
    }

    /** Whether the number is registered with the service. */
    public boolean isRegistered(PhoneNumber number) {
        return MessagingService.isRegistered(number.getDigits());
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
