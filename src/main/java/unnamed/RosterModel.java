/*
 * Shows the contacts of several accounts as one list and exposes each roster action as a
 * ParameterizedCommand that the view binds to. Contact commands take a PersonalContact and resolve
 * that contact's own account's PresenceManager, so a row always acts on the account it came from;
 * createGroupCommand and addContactCommand take an Account instead. The constructor subscribes to
 * every account's PresenceManager, so a change in any of them calls changed and the views refresh.
 * Phonebook import adds only registered numbers not yet in the roster.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import xmpp.Jid;

/**
 * The roster: the accounts' contacts and what can be done with each. It refreshes its views when
 * a roster or a presence changes.
 */
public class RosterModel extends ViewModel {
    /**
     * Settings key recording that the tutorial was shown; kept in the notification settings.
     */
    private static final String TUTORIAL = "tutorial_shown";

    /**
     * Their order is the order of the account sections in getContacts.
     */
    private final Account[] accounts;

    /** Opens the chat with the contact. */
    public final ParameterizedCommand clickCommand = argument(PersonalContact.class,
            contact -> !contact.isSelf() && !contact.isInvitePending(),
            contact -> navigate(Actions.OPEN_CHAT,
                    new Utils.Arguments().put("account", contact.getAccountId()).put("contact", contact)));
    /**
     * Callable only when the contact is online with a client that does Jingle audio; a failed call
     * is logged and not rethrown, so the view sees no error.
     */
    public final ParameterizedCommand callCommand = argument(PersonalContact.class,
            contact -> !contact.isSelf() && presence(contact).canCall(contact.getPhoneNumber()),
            contact -> {
                try {
                    presence(contact).call(contact.getPhoneNumber());
                } catch (IOException e) {
                    AppLog.log("RosterModel: call failed, " + e.getMessage());
                }
            });
    public final ParameterizedCommand deleteCommand = argument(PersonalContact.class, contact -> !contact.isSelf(),
            contact -> presence(contact).removeContact(contact.getPhoneNumber()));
    /** Blocks the contact, or unblocks a blocked one. */
    public final ParameterizedCommand blockCommand = argument(PersonalContact.class, contact -> !contact.isSelf(),
            contact -> presence(contact).setBlocked(contact.getPhoneNumber(), !contact.isBlocked()));
    /**
     * Accept and reject are offered only while the contact has an incoming request; both answer
     * it, differing only in the flag.
     */
    public final ParameterizedCommand acceptCommand = argument(PersonalContact.class, PersonalContact::isPendingIncoming,
            contact -> presence(contact).answerSubscription(contact.getPhoneNumber(), true));
    public final ParameterizedCommand rejectCommand = argument(PersonalContact.class, PersonalContact::isPendingIncoming,
            contact -> presence(contact).answerSubscription(contact.getPhoneNumber(), false));
    /**
     * Withdraws this account's own outgoing request.
     */
    public final ParameterizedCommand cancelCommand = argument(PersonalContact.class, PersonalContact::isPendingOutgoing,
            contact -> presence(contact).cancelSubscription(contact.getPhoneNumber()));

    /** Opens the creation of a group chat for the account given. */
    public final ParameterizedCommand createGroupCommand = argument(Account.class,
            account -> navigate(Actions.CREATE_GROUP_CHAT, new Utils.Arguments().put("account", account)));

    /** Opens add-contact for the account given. */
    public final ParameterizedCommand addContactCommand = argument(Account.class,
            account -> navigate(Actions.ADD_CONTACT, new Utils.Arguments().put("account", account)));

    /**
     * Registers with each account's manager, so a roster or presence change in any account calls
     * changed.
     */
    public RosterModel(Account[] accounts) {
        this.accounts = accounts;
        for (Account account : accounts) {
            AccountManager.getPresenceManager(account).addListener(this::changed);
        }
    }

    public Account[] getAccounts() {
        return accounts;
    }

    /** True on the first start only. */
    public boolean shouldShowTutorial() {
        // Reads, then stores true: the first call returns true, and every later call, including
        // after a restart, returns false since the flag is persisted.
        boolean show = !AppConfig.getNotificationSettings().getBoolean(TUTORIAL, false);
        AppConfig.getNotificationSettings().edit().putBoolean(TUTORIAL, true).apply();
        return show;
    }

    /** Each account's own entry, then its contacts by name. */
    public List<PersonalContact> getContacts() {
        // Rows go per account: the account's own row first, then its contacts.
        List<PersonalContact> rows = new ArrayList<PersonalContact>();
        for (Account account : accounts) {
            PresenceManager presence = AccountManager.getPresenceManager(account);
            List<PersonalContact> contacts = presence.getContacts();
            // Sorted per account only. Unaliased contacts are named "+digits", and '+' sorts
            // before letters, so "+4915112345" comes before "Anna".
            contacts.sort(Comparator.comparing(Contact::getDisplayName));
            rows.add(presence.getSelf());
            rows.addAll(contacts);
        }
        return rows;
    }

    public void setAlias(PersonalContact contact, String alias) {
        presence(contact).setAlias(contact.getPhoneNumber(), alias);
    }

    /** Adds the phonebook's numbers (number to name) that are registered with the service. */
    public void addRegisteredContacts(Map<String, String> phonebook) {
        for (Account account : accounts) {
            PresenceManager presence = AccountManager.getPresenceManager(account);
            // The roster's digits, collected once per account so numbers already there are
            // skipped.
            List<String> known = new ArrayList<String>();
            for (PersonalContact contact : presence.getContacts()) {
                known.add(contact.getPhoneNumber().getDigits());
            }
            for (Map.Entry<String, String> entry : phonebook.entrySet()) {
                PhoneNumber number = new PhoneNumber(entry.getKey());
                // Keys are normalised to digits first: "+49 151 12345" becomes "4915112345". A
                // number is added only if registered, not in the roster and not the account's own
                // username.
                if (presence.isRegistered(number) && !known.contains(number.getDigits())
                        && !number.getDigits().equals(account.getUsername())) {
                    // The phonebook name becomes the alias; this sends a subscription request, so
                    // the contact shows as pending until answered.
                    presence.addContact(new Jid(number.getDigits() + "@" + account.getDomain()), entry.getValue(),
                            new ArrayList<String>(0));
                }
            }
        }
    }

    /**
     * Looks up the manager by the contact's account, so it works for any account AccountManager
     * knows.
     */
    private static PresenceManager presence(PersonalContact contact) {
        return AccountManager.getPresenceManager(contact.getAccountId());
    }
}
