package xmpp;

/**
 * An address on the service, such as user@domain.
 */
public class Jid {
    private final String address;

    public Jid(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}
