/*
 * Models an XMPP service discovery IQ: either an outgoing GET query built by the factory methods,
 * or a result whose features, identities, items and forms are filled in through setters and
 * adders. The node field holds the protocol namespace the query targets. The has, is and supports
 * methods inspect the collected identities and feature strings to tell whether the peer offers
 * Jingle audio, multi-user chat, a bytestream proxy or HTTP upload. They only give meaningful
 * answers once those collections are populated.
 */
package xmpp.disco;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import xmpp.Jid;
import unnamed.Feature;

public class DiscoInfo extends Iq {
    /**
     * A HashSet, so duplicate features collapse and the contains checks below are fast.
     */
    private Set<String> features = new HashSet<>();
    private List<Identity> identities = new ArrayList<>();
    /**
     * Set by the factory methods; the public constructor leaves it null.
     */
    private String node;
    private List<Jid> items = new ArrayList<>();
    private Set<DiscoItem> forms = new HashSet<>();

    /**
     * Stays null until setContacts is called, unlike the other collections, which start empty.
     */
    private ContactSet contacts;

    public DiscoInfo(Jid from, String id, Jid to, IqType type, boolean isRequest) {
        super(from, id, to, type, isRequest);
    }

    /**
     * Each factory builds a GET request with no sender, differing only in the namespace stored as
     * node.
     */
    public static DiscoInfo newInfo(String id, Jid receiver) {
        return create(id, receiver, "http://jabber.org/protocol/disco#info");
    }

    public static DiscoInfo newItems(String id, Jid receiver) {
        return create(id, receiver, "http://jabber.org/protocol/disco#items");
    }

    public static DiscoInfo newByteStreams(String id, Jid receiver) {
        return create(id, receiver, "http://jabber.org/protocol/bytestreams");
    }

    private static DiscoInfo create(String id, Jid receiver, String node) {
        DiscoInfo discoInfo = new DiscoInfo(null, id, receiver, IqType.GET, true);
        discoInfo.node = node;
        return discoInfo;
    }

    /**
     * The given set is stored as is, not copied, so later addFeature calls also change the
     * caller's set.
     */
    public static DiscoInfo createWithFeatures(String id, Jid receiver, Set<String> features) {
        DiscoInfo discoInfo = new DiscoInfo(null, id, receiver, IqType.RESULT, true);
        discoInfo.features = features;
        discoInfo.node = "http://jabber.org/protocol/disco#info";
        return discoInfo;
    }

    public Set<String> getFeatures() {
        return features;
    }

    public void addFeature(String feature) {
        features.add(feature);
    }

    /**
     * All three Jingle namespaces must be present; a peer listing jingle:1 and rtp:1 but not
     * rtp:audio gives false.
     */
    public boolean supportsJingleAudio() {
        return features.contains("urn:xmpp:jingle:1")
                && features.contains("urn:xmpp:jingle:apps:rtp:1")
                && features.contains("urn:xmpp:jingle:apps:rtp:audio");
    }

    /**
     * The muc feature check does not depend on the identity, so a text/conference identity alone
     * is not enough; an empty identity list always gives false.
     */
    public boolean isConferenceService() {
        for (Identity id : identities) {
            if (id.getCategory() != null
                    && id.getCategory().equals("text")
                    && id.getType() != null
                    && id.getType().equals("conference")
                    && features.contains("http://jabber.org/protocol/muc")) {
                return true;
            }
        }
        return false;
    }

    public boolean hasByteStreamProxy() {
        for (Identity id : identities) {
            // Unlike isConferenceService, the category is not checked. An identity with no type
            // does not match.
            if ("proxy".equals(id.type)
                    && features.contains("http://jabber.org/protocol/bytestreams")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same pattern as hasByteStreamProxy: identity type store plus the upload:0 feature, with
     * category ignored.
     */
    public boolean hasHttpUploadService() {
        for (Identity id : identities) {
            if ("store".equals(id.type) && features.contains("urn:xmpp:http:upload:0")) {
                return true;
            }
        }
        return false;
    }

    public List<Jid> getItems() {
        return items;
    }

    public void addIdentity(Identity identity) {
        this.identities.add(identity);
    }

    /**
     * Replaces the list with the caller's instance; passing null makes getItems return null.
     */
    public void setItems(List<Jid> items) {
        this.items = items;
    }

    public String getNode() {
        return node;
    }

    public void setForms(Set<DiscoItem> forms) {
        this.forms = forms;
    }

    public Set<DiscoItem> getForms() {
        return forms;
    }

    public void setContacts(ContactSet contacts) {
        this.contacts = contacts;
    }

    public ContactSet getContacts() {
        return contacts;
    }

    /**
     * name is stored but has no getter here.
     */
    public final static class Identity {
        private String category;
        private String type;
        private String name;

        public Identity(String category, String type, String name) {
            this.category = category;
            this.type = type;
            this.name = name;
        }

        public String getCategory() {
            return category;
        }

        public String getType() {
            return type;
        }
    }

    public static final class ContactSet {
        /**
         * Returned live, so callers can add to the set directly.
         */
        private HashSet<Feature> jids = new HashSet<>();

        public HashSet<Feature> getJids() {
            return jids;
        }

        public void setJids(HashSet<Feature> jids) {
            this.jids = jids;
        }
    }

    /**
     * priority is 0 until setPriority is called.
     */
    public static final class DiscoItem {
        String name;
        int priority;
        Jid jid;

        public void setName(String name) {
            this.name = name;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public String getName() {
            return name;
        }

        public int getPriority() {
            return priority;
        }

        public void setJid(Jid jid) {
            this.jid = jid;
        }

        public Jid getJid() {
            return jid;
        }
    }
}
