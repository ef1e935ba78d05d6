/*
 * Robolectric end-to-end tests of the chat screen against MessagingService as the server. Each
 * test signs one number in, makes a second number a contact named "Bob", starts the app and opens
 * that chat from the roster. Each test uses its own pair of numbers. The tests drive the screen
 * through its views, menu items and dialogs, and read results from the timeline rows, the compose
 * field, the banner and the friend's inbox. Helpers find rows and row actions by position, so the
 * indexes in the assertions follow the order in which entries were added.
 */
package com.tellevel.astrachat.views.chat;

import static com.tellevel.astrachat.views.Screens.next;
import static com.tellevel.astrachat.views.Screens.register;
import static com.tellevel.astrachat.views.Screens.signIn;
import static com.tellevel.astrachat.views.Screens.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevel.astrachat.views.ChatViewActivity;
import com.tellevel.astrachat.views.roster.StealthRosterViewActivity;
import com.tellevel.stealth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import service.MessagingService;
import unnamed.AccountManager;
import unnamed.ParameterizedCommand;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Feature namespaces for Jingle and Jingle file transfer, passed to setOnline so the contact's
     * client appears able to take files over Jingle.
     */
    static final String[] CLIENT = { "urn:xmpp:jingle:1", "urn:xmpp:jingle:apps:file-transfer:5" };
    private StealthChatViewActivity chat;

    /** Signs in, makes the contact a friend, and opens the chat from the roster. */
    private void openChat(String me, String friend) throws Exception {
        signIn(me);
        register(friend);
        MessagingService.subscribe(me, friend, "Bob");
        // The friend accepts the request that names them "Bob", so they show up in the roster
        // whose first row is clicked below.
        MessagingService.answerSubscription(friend, me, true);
        StealthRosterViewActivity roster = start(StealthRosterViewActivity.class);
        // Dismisses the dialog open after start-up before the row is clicked.
        ShadowDialog.getLatestDialog().dismiss();
        ((ViewGroup) ((ViewGroup) roster.findViewById(R.id.contact_recyclerview)).getChildAt(0)).getChildAt(2).performClick();
        chat = next(StealthChatViewActivity.class);
    }

    private List<String> messages() {
        List<String> texts = new ArrayList<String>();
        // Child 0 of the messages view holds the rows; each row's message_text gives its text, in
        // timeline order.
        ViewGroup list = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.messages)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.message_text)).getText().toString());
        }
        return texts;
    }

    private void type(String text) {
        ((EditText) chat.findViewById(R.id.message_compose_field)).setText(text);
    }

    @Test
    public void sendAndReceiveAMessage() throws Exception {
        openChat("4940000001", "4940000002");
        assertEquals("Bob", chat.getActionBar().getTitle());
        type("Hello Bob");
        chat.findViewById(R.id.send_button).performClick();
        assertEquals(List.of("Hello Bob"), messages());
        assertEquals("Hello Bob", MessagingService.receive("4940000002").get(0).text);

        MessagingService.send("4940000002", "4940000001", "Hi there", 0, 0);
        assertEquals(List.of("Hello Bob", "Hi there"), messages());
        // The compose field must be empty again once the message is sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.message_compose_field)).getText().toString());

        // The newest entry is in view after each change.
        for (int i = 0; i < 30; i++) {
            MessagingService.send("4940000002", "4940000001", "Line " + i, 0, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup timeline = chat.findViewById(R.id.messages);
        // Two earlier entries plus 30 lines make 32 rows, so index 31 is the newest.
        View newest = ((ViewGroup) timeline.getChildAt(0)).getChildAt(31);
        assertTrue(timeline.getScrollY() > 0);
        // The bottom of the newest row equals the scroll offset plus the visible height, so the
        // list is scrolled exactly to its end.
        assertEquals(newest.getBottom(), timeline.getScrollY() + timeline.getHeight());
    }

    @Test
    public void voiceMessageAsksForTheMicrophone() throws Exception {
        openChat("4940000071", "4940000072");
        chat.findViewById(R.id.voice_message_button).performClick();
        // Without the record-audio permission, the button shows the permission explanation dialog
        // instead.
        assertEquals(chat.getString(R.string.message_permission_record_audio),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission granted, these two presses together must add exactly one timeline
        // entry.
        chat.findViewById(R.id.voice_message_button).performClick();
        chat.findViewById(R.id.voice_message_button).performClick();
        assertEquals(1, messages().size());
    }

    private String banner() {
        // An empty string stands for a hidden banner, so the assertions can compare it as text.
        return chat.findViewById(R.id.secure_chat_progress).getVisibility() == View.VISIBLE
                ? ((TextView) chat.findViewById(R.id.progress_title)).getText().toString() : "";
    }

    @Test
    public void bannerFollowsTheKeyExchange() throws Exception {
        openChat("4940000011", "4940000012");
        assertEquals("Not secured yet: Bob is offline", banner());
        // Going online with these features must start the exchange that the banner reports.
        MessagingService.setOnline("4940000012", "", CLIENT);
        assertEquals("awaitingdhkey", chat.model.getOtrState());
        assertEquals("Not secured yet: exchanging keys", banner());
        // Answering with false already hides the banner, while the state reaches "finished" only
        // after the answer with true.
        MessagingService.answerKeyExchange("4940000012", "4940000011", false);
        assertEquals("", banner());

        chat.findViewById(R.id.btn_more_option).performClick();
        TextView key = ShadowDialog.getLatestDialog().findViewById(R.id.public_key);
        assertEquals(View.VISIBLE, key.getVisibility());
        // Spaces are removed from the shown key before comparing it with the friend's key.
        assertEquals(MessagingService.publicKey("4940000012"), key.getText().toString().replace(" ", ""));
        MessagingService.answerKeyExchange("4940000012", "4940000011", true);
        assertEquals("finished", chat.model.getOtrState());

        // A message sent with a burn time is gone after it.
        chat.findViewById(R.id.btn_burn_timer).performClick();
        // Picks the second entry of the burn-timer list; the message must vanish within the six
        // seconds of simulated time advanced below.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        type("Burn this");
        chat.findViewById(R.id.send_button).performClick();
        assertEquals(List.of("Burn this"), messages());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of(), messages());
    }

    private void longPressMessage(int index, int option) {
        ViewGroup list = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.messages)).getChildAt(0);
        list.getChildAt(index).performLongClick();
        // Options are picked by list position, and idling runs what the choice posts to the main
        // looper.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editModeCorrectsASentMessage() throws Exception {
        openChat("4940000021", "4940000022");
        type("Helo");
        chat.findViewById(R.id.send_button).performClick();
        // Outside edit mode, option 1 does not load the message into the compose field.
        longPressMessage(0, 1);
        assertEquals("", ((EditText) chat.findViewById(R.id.message_compose_field)).getText().toString());

        chat.onOptionsItemSelected(new RoboMenuItem(R.string.menu_edit));
        assertTrue(chat.model.isEditMode());
        // In edit mode the same option selects the message, so the next send replaces it rather
        // than adding a row.
        longPressMessage(0, 1);
        type("Hello");
        chat.findViewById(R.id.send_button).performClick();
        assertEquals(List.of("Hello"), messages());
        // The correction reaches the friend as a second message, after the original.
        assertEquals("Hello", MessagingService.receive("4940000022").get(1).text);
        chat.onOptionsItemSelected(new RoboMenuItem(R.string.menu_done));
        assertFalse(chat.model.isEditMode());
    }

    @Test
    public void copyAndPaste() throws Exception {
        openChat("4940000031", "4940000032");
        MessagingService.send("4940000032", "4940000031", "Meet at 8", 0, 0);
        longPressMessage(0, 0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Option 0 copies the message text to the system clipboard.
        assertEquals("Meet at 8", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        type("OK: ");
        // Paste appends the clipboard text after what was already typed.
        chat.onOptionsItemSelected(new RoboMenuItem(R.string.menu_paste));
        assertEquals("OK: Meet at 8", ((EditText) chat.findViewById(R.id.message_compose_field)).getText().toString());
    }

    /** Picks the file as the phone's file picker would, and sends it from the attachments. */
    private void attachAndSend(File file) {
        chat.findViewById(R.id.attach_button).performClick();
        // The attach button starts another activity for a result; the file Uri is returned to it
        // with RESULT_OK.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ((LinearLayout) chat.findViewById(R.id.attachments)).getChildAt(0).performClick();
    }

    private View action(int message, int action) {
        // Finds a view by id inside the given timeline row, such as its accept or retry button.
        return ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.messages)).getChildAt(0)).getChildAt(message).findViewById(action);
    }

    private static File file(String name, String content) throws Exception {
        // Each call makes a fresh temporary directory, so equal names never clash.
        File file = new File(Files.createTempDirectory("picked").toFile(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void oneFileEachWay() throws Exception {
        openChat("4940000041", "4940000042");
        // The contact is online with Jingle features, so the file goes as an offer that the
        // friend's inbox can read.
        MessagingService.setOnline("4940000042", "", CLIENT);
        attachAndSend(file("notes.txt", "shopping list"));
        MessagingService.Message offer = MessagingService.receive("4940000042").get(0);
        assertEquals("shopping list", new String(offer.transfer.data, StandardCharsets.UTF_8));
        assertEquals(List.of("File notes.txt: waiting"), messages());
        // Once the transfer's state is set, the row must read done.
        MessagingService.setTransferState(offer.id, 5);
        assertEquals(List.of("File notes.txt: done"), messages());

        MessagingService.offerFile("4940000042", "4940000041", "photo.jpg", new byte[] { 1, 2, 3 });
        // The incoming offer lands in row 1 with accept and decline actions.
        assertEquals(View.VISIBLE, action(1, R.id.action_decline).getVisibility());
        action(1, R.id.action_accept).performClick();
        assertEquals("File photo.jpg: done", messages().get(1));
        // Accepting stores the bytes in the account's file store under the offered name.
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(
                AccountManager.getFileStore(chat.model.getAccount()).getFile("photo.jpg").toPath()));
    }

    @Test
    public void commandsKeepTheirRules() throws Exception {
        openChat("4940000051", "4940000052");
        type("x");
        // The send button is enabled only while the compose field has text.
        assertTrue(chat.findViewById(R.id.send_button).isEnabled());
        type("");
        assertFalse(chat.findViewById(R.id.send_button).isEnabled());

        // Without HTTP upload and with the contact offline the file fails, offered to no one; retry
        // sends it the way a first send picks: uploaded, then over Jingle once their client takes it.
        MessagingService.setHttpUpload(false);
        // finally turns HTTP upload back on even when attaching throws, so the retries below run
        // with upload on.
        try {
            attachAndSend(file("a.txt", "a"));
        } finally {
            MessagingService.setHttpUpload(true);
        }
        assertEquals(List.of("File a.txt: failed"), messages());
        // The failed file must not be offered to the friend at all.
        assertTrue(MessagingService.receive("4940000052").stream().noneMatch(message -> message.transfer != null));
        // A failed row hides its upload action.
        assertEquals(View.GONE, action(0, R.id.action_upload).getVisibility());
        // Retry adds a new row instead of changing the failed one; with the contact offline the
        // file is uploaded, and row 1 reads done.
        action(0, R.id.action_retry).performClick();
        assertEquals("File a.txt: done", messages().get(1));
        MessagingService.setOnline("4940000052", "", CLIENT);
        // Now that the contact takes Jingle files, retry offers the file directly, and row 2 waits
        // for an answer.
        action(0, R.id.action_retry).performClick();
        assertEquals("File a.txt: waiting", messages().get(2));
        action(2, R.id.action_cancel).performClick();
        // Cancelling a waiting transfer offers resume; upload on the same row then sends the file
        // and marks row 2 done.
        assertEquals(View.VISIBLE, action(2, R.id.action_resume).getVisibility());
        action(2, R.id.action_upload).performClick();
        assertEquals("File a.txt: done", messages().get(2));

        // Each value is given as a lambda that returns it; a string in place of a file makes both
        // send commands throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> command("sendFileCommand").canExecute(() -> "no file"));
        assertThrows(IllegalArgumentException.class, () -> command("sendFileJingleCommand").canExecute(() -> "no file"));
        // The accept and edit commands only refuse values of the wrong type, here a string and a
        // Long.
        assertFalse(command("acceptTransferCommand").canExecute(() -> "no transfer"));
        assertFalse(command("editMessageCommand").canExecute(() -> 1L));
    }

    private ParameterizedCommand command(String name) throws Exception {
        // The fields are private to ChatViewActivity, so they are looked up on that class;
        // getDeclaredField would not find them through the subclass that chat is.
        Field field = ChatViewActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (ParameterizedCommand) field.get(chat);
    }

    @Test
    public void blockedContactDoesNotOpen() throws Exception {
        openChat("4940000061", "4940000062");
        // The block is set on the server after the chat is open, so reopening must then show the
        // blocked dialog naming Bob.
        MessagingService.setBlocked("4940000061", "4940000062", true);
        chat.onOptionsItemSelected(new RoboMenuItem(R.string.menu_open_chat));
        StealthChatViewActivity again = next(StealthChatViewActivity.class);
        assertEquals(again.getString(R.string.message_contact_blocked, "Bob"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
