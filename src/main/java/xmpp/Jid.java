package xmpp;

/**
 * An address on the service, such as user@domain.
 */
public class Jid {
    private final String address;

    public Jid(String address) {
        this.address = address;
    }

    /** The part before the @: a user's number. */
    public String getLocalPart() {
        int at = address.indexOf('@');
        // An address without an @ is returned whole.
        return at < 0 ? address : address.substring(0, at);
    }

    @Override
    public String toString() {
        return address;
    }
}
