/*
 * Plain JUnit tests of ContactSelectionModel: how setContacts, addContact and removeContact deal
 * with the contact limit, when isReady holds, and how buildSendMessage fills the model's
 * ActionRequest with the accounts, contacts and file. The model helper sets the limit, file and
 * request that every test needs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class ContactSelectionModelTest {
    private final Contact alice = new PersonalContact(null, null, "Alice");
    private final Contact team = new GroupChat(null, null, "Team", null, java.util.Set.of());
    private final ActionRequest send = new ActionRequest(RequestScope.DEFAULT, Actions.COMPOSE_MESSAGE,
            new Utils.Arguments());

    private ContactSelectionModel model(int maxContacts, File file) {
        ContactSelectionModel model = new ContactSelectionModel();
        model.setMaxContacts(maxContacts);
        model.setFile(new FileSource(file));
        model.setSendMessage(send);
        return model;
    }

    @Test
    public void chosenContactsGoIntoTheSendRequest() {
        ContactSelectionModel model = model(2, new File("photo.jpg"));
        Account[] accounts = { new Account("me", false) };
        model.setAccounts(accounts);
        List<ObservableModel> told = new ArrayList<ObservableModel>();
        model.addObserver(told::add);
        Vector<Contact> contacts = new Vector<Contact>(List.of(alice, alice));

        // The duplicate Alice counts only once, and the observer is told once, with the model
        // itself.
        model.setContacts(contacts);
        assertEquals(List.of(model), told);
        assertEquals(1, model.getContactCount());
        assertEquals("Alice", model.getSingleContactName());
        // A limit of 2 leaves room for a second contact.
        assertTrue(model.addContact(team));
        assertTrue(model.isReady());

        ActionRequest request = model.buildSendMessage();
        // buildSendMessage fills the request it was given and returns that same object, with the
        // arguments under the keys account, contact and file.
        assertSame(send, request);
        assertArrayEquals(accounts, (Account[]) request.getArguments().get("account"));
        assertEquals(List.of(alice, team), request.getArguments().get("contact"));
        assertEquals(new File("photo.jpg"), ((FileSource) request.getArguments().get("file")).getFile());
        // With two contacts there is no single name, so the empty string comes back.
        assertEquals("", model.getSingleContactName());
    }

    @Test
    public void theLimitBoundsTheSelection() {
        ContactSelectionModel model = model(1, new File("a.txt"));
        model.setContacts(new Vector<Contact>(List.of(alice)));
        assertFalse(model.addContact(team));
        // setContacts accepts both contacts even though that passes the limit of 1, but the model
        // is then not ready until one is removed.
        model.setContacts(new Vector<Contact>(List.of(alice, team)));
        assertFalse(model.isReady());
        model.removeContact(team);
        assertTrue(model.isReady());

        // No limit for readiness, but no room for additions either.
        model = model(0, new File("a.txt"));
        // A limit of 0 refuses every addition yet puts no bound on readiness.
        assertFalse(model.addContact(alice));
        model.setContacts(new Vector<Contact>(List.of(alice, team)));
        assertTrue(model.isReady());
    }

    @Test
    public void notReadyWithoutFileRequestOrContacts() {
        // A FileSource around a null file keeps the model from being ready.
        ContactSelectionModel model = model(3, null);
        model.setContacts(new Vector<Contact>(List.of(alice)));
        assertFalse(model.isReady());

        model = model(3, new File("a.txt"));
        model.setContacts(new Vector<Contact>());
        assertFalse(model.isReady());
        model.setContacts(new Vector<Contact>(List.of(alice)));
        model.setSendMessage(null);
        assertFalse(model.isReady());
    }
}
