package unnamed;

import xmpp.Jid;

/**
 * Who an account or a contact is on the service.
 */
public class AccountIdentity {
    private final Jid jid;

    public AccountIdentity(Jid jid) {
        this.jid = jid;
    }

    public String getUsername() {
        // The part of the address before '@'.
        return jid.getLocalPart();
    }

    @Override
    public String toString() {
        return jid.toString();
    }
}
