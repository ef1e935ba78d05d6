package unnamed;

import xmpp.Jid;

/**
 * A person in an account's roster; header rows of the roster are PersonalContacts too.
 */
public class PersonalContact extends Contact implements ContactList.Entry {
    private final PhoneNumber phoneNumber;
    /**
     * Package-private so PresenceManager can set these flags after construction; all start false.
     */
    boolean header;
    boolean self;
    boolean blocked;
    boolean invitePending;
    boolean pendingIncoming;
    boolean pendingOutgoing;

    public PersonalContact(Account account, PhoneNumber phoneNumber, String displayName) {
        // A null number gives a null Jid, as header rows have. Otherwise the Jid is the digits,
        // "@", then the account's domain.
        super(account, phoneNumber == null ? null : new Jid(phoneNumber.getDigits() + "@" + account.getDomain()),
                displayName);
        this.phoneNumber = phoneNumber;
    }

    public static PersonalContact header(Account account, String title) {
        PersonalContact header = new PersonalContact(account, null, title);
        header.header = true;
        return header;
    }

    public Account getAccountId() {
        return getAccount();
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /** Invited by SMS: the number is not registered with the service. */
    public boolean isInvitePending() {
        return invitePending;
    }

    public boolean isPendingIncoming() {
        return pendingIncoming;
    }

    public boolean isPendingOutgoing() {
        return pendingOutgoing;
    }

    /** Secured chats need the contact's client to offer OTR; the service knows its key once registered. */
    public boolean supportsOtr() {
        // Only invited numbers count as lacking OTR; every registered contact counts as supporting
        // it.
        return !invitePending;
    }
}
