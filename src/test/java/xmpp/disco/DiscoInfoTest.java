/*
 * Unit tests of DiscoInfo's factory methods and of the checks that read its features and
 * identities to tell which services a server offers.
 */
package xmpp.disco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import xmpp.Jid;

public class DiscoInfoTest {
    private static final Jid SERVER = new Jid("example.org");

    @Test
    public void answerTellsWhatTheServerOffers() {
        // newItems puts the disco#items namespace in the node.
        assertEquals("http://jabber.org/protocol/disco#items", DiscoInfo.newItems("1", SERVER).getNode());
        Set<String> features = new HashSet<String>();
        DiscoInfo info = DiscoInfo.createWithFeatures("2", SERVER, features);
        info.addFeature("urn:xmpp:http:upload:0");
        info.addFeature("http://jabber.org/protocol/muc");
        info.addIdentity(new DiscoInfo.Identity("store", "store", "upload"));
        info.addIdentity(new DiscoInfo.Identity("text", "conference", "rooms"));

        // The set passed to createWithFeatures is the very object that getFeatures returns.
        assertSame(features, info.getFeatures());
        assertTrue(info.hasHttpUploadService());
        assertTrue(info.isConferenceService());
        assertFalse(info.hasByteStreamProxy());
        // Neither a byte-stream proxy nor jingle audio is reported, since none of their features
        // was added.
        assertFalse(info.supportsJingleAudio());
    }

    @Test
    public void jingleAudioNeedsAllThreeNamespaces() {
        DiscoInfo info = DiscoInfo.newInfo("3", SERVER);
        info.addFeature("urn:xmpp:jingle:1");
        info.addFeature("urn:xmpp:jingle:apps:rtp:1");
        // Two of the three jingle namespaces are not enough.
        assertFalse(info.supportsJingleAudio());
        info.addFeature("urn:xmpp:jingle:apps:rtp:audio");
        assertTrue(info.supportsJingleAudio());
    }

    @Test
    public void servicesNeedBothTheIdentityAndTheFeature() {
        DiscoInfo info = DiscoInfo.newByteStreams("4", SERVER);
        // An identity with a null category and type passes none of the service checks.
        info.addIdentity(new DiscoInfo.Identity(null, null, "nameless"));
        info.addFeature("http://jabber.org/protocol/muc");
        // The muc feature without a conference identity does not make a conference service.
        assertFalse(info.isConferenceService());
        assertFalse(info.hasByteStreamProxy());
        assertFalse(info.hasHttpUploadService());

        info = DiscoInfo.newInfo("5", SERVER);
        info.addIdentity(new DiscoInfo.Identity("proxy", "proxy", "streams"));
        info.addIdentity(new DiscoInfo.Identity("text", "conference", "rooms"));
        // Identities alone are not enough; adding the bytestreams feature next to the proxy
        // identity makes the proxy count.
        assertFalse(info.hasByteStreamProxy());
        assertFalse(info.isConferenceService());
        info.addFeature("http://jabber.org/protocol/bytestreams");
        assertTrue(info.hasByteStreamProxy());
        assertFalse(info.hasHttpUploadService());
    }
}
