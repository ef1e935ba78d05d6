/*
 * A contact in a group chat that carries the member's affiliation, whether it is the user and
 * whether it is blocked. Equality and hash both use the address string, so one member matches
 * across reloads even when its name or affiliation differs.
 */
package models;

import unnamed.Account;
import unnamed.Contact;
import xmpp.Jid;

/**
 * A member of a group chat, the user included. Two participants are the same when their addresses
 * are.
 */
public class Participant extends Contact {
    private final Affiliation affiliation;
    private final boolean self;
    private final boolean blocked;

    public Participant(Account account, Jid jid, String name, Affiliation affiliation, boolean self, boolean blocked) {
        super(account, jid, name);
        this.affiliation = affiliation;
        this.self = self;
        this.blocked = blocked;
    }

    public boolean hasAffiliation(Affiliation affiliation) {
        return this.affiliation == affiliation;
    }

    public boolean isSelf() {
        return self;
    }

    @Override
    public boolean isBlocked() {
        return blocked;
    }

    @Override
    public boolean equals(Object other) {
        // The address text is compared, not the Jid objects, so two separately built Jids for one
        // address are equal.
        return other instanceof Participant && getJid().toString().equals(((Participant) other).getJid().toString());
    }

    @Override
    public int hashCode() {
        return getJid().toString().hashCode();
    }
}
