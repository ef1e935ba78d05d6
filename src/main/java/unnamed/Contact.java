package unnamed;

import xmpp.Jid;

/**
 * Someone the user can write to: a person or a group chat, in one of the user's accounts.
 */
public abstract class Contact {
    private final Account account;
    private final Jid jid;
    private final String displayName;

    protected Contact(Account account, Jid jid, String displayName) {
        this.account = account;
        this.jid = jid;
        this.displayName = displayName;
    }

    public Account getAccount() {
        return account;
    }

    public Jid getJid() {
        return jid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Who the contact is on the service. */
    public AccountIdentity getIdentity() {
        return new AccountIdentity(jid);
    }

    public boolean isBlocked() {
        return false;
    }

    /** The same address in the same account is the same contact, however often it is read. */
    @Override
    public boolean equals(Object other) {
        // A null argument, another class or a null jid makes equality fall back to identity. Two
        // group chats without a room are equal only to themselves.
        if (other == null || other.getClass() != getClass() || jid == null) {
            return this == other;
        }
        Contact contact = (Contact) other;
        // Compared as text, so two distinct Jid objects with the same text match, as do accounts
        // with the same toString().
        return jid.toString().equals(String.valueOf(contact.jid)) && account.toString().equals(contact.account.toString());
    }

    @Override
    public int hashCode() {
        // Uses the jid only, which agrees with equals. A null jid hashes as "null".
        return String.valueOf(jid).hashCode();
    }
}
