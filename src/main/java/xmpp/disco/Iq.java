/*
 * Holds the sender, id, recipient, type and request flag of one info/query exchange, all fixed
 * when it is built.
 */
package xmpp.disco;

import xmpp.Jid;

/**
 * An info/query stanza: a request or its result.
 */
public class Iq {
    private final Jid from;
    private final String id;
    private final Jid to;
    private final IqType type;
    private final boolean isRequest;

    public Iq(Jid from, String id, Jid to, IqType type, boolean isRequest) {
        this.from = from;
        this.id = id;
        this.to = to;
        this.type = type;
        this.isRequest = isRequest;
    }
}
