/*
 * Robolectric tests for group chats. One test creates a group through the create and picker
 * screens, then renames it and grants admin in the details screen. Another checks the line of text
 * built for each kind of group event, and a third checks the picker's and the participants' rules
 * for blocked contacts, contacts without OTR and members who are not admin. signInWithFriends
 * signs in and gives the account friends who registered and accepted, then leaves the roster open.
 * It keeps the account in me and the roster in roster, which lines and openDetails rely on. rows,
 * contact and search reach into view trees by child index, so they depend on how the lists are
 * laid out.
 */
package com.tellevel.astrachat.views.groupChat;

import static com.tellevel.astrachat.views.Screens.next;
import static com.tellevel.astrachat.views.Screens.register;
import static com.tellevel.astrachat.views.Screens.signIn;
import static com.tellevel.astrachat.views.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.tellevel.astrachat.views.chat.StealthChatViewActivity;
import com.tellevel.astrachat.views.roster.StealthRosterViewActivity;
import com.tellevel.stealth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import models.Participant;
import service.MessagingService;
import unnamed.Account;
import unnamed.AccountManager;
import unnamed.ChatMessage;
import unnamed.GroupChatEvent;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    /**
     * The signed-in account; lines reads its chat log and openDetails passes it as an argument.
     */
    private Account me;
    /**
     * The open roster; lines passes it to buildEventText when it builds each event's text.
     */
    private StealthRosterViewActivity roster;

    /** Signs in with friends who registered and accepted; the roster is open. */
    private void signInWithFriends(String number, String... friends) throws Exception {
        me = signIn(number);
        // Each friend gets the alias "Friend " plus its 1-based position, so the second number
        // passed becomes "Friend 2". The friend registers, the user subscribes to them, and the
        // friend accepts, so everyone ends up a mutual contact.
        for (int i = 0; i < friends.length; i++) {
            register(friends[i]);
            MessagingService.subscribe(number, friends[i], "Friend " + (i + 1));
            MessagingService.answerSubscription(friends[i], number, true);
        }
        roster = start(StealthRosterViewActivity.class);
        // Dismisses the dialog the roster shows when it starts.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Reads the message list's first child as the item container. Each row's text comes from the
     * item if it is a TextView, otherwise from its message_text view, and when it has neither,
     * from its nickname view.
     */
    private static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<String>();
        ViewGroup items = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i) instanceof TextView ? (TextView) items.getChildAt(i)
                    : (TextView) items.getChildAt(i).findViewById(R.id.message_text);
            rows.add(text == null ? ((TextView) items.getChildAt(i).findViewById(R.id.nickname)).getText().toString()
                    : text.getText().toString());
        }
        return rows;
    }

    private SelectContactViewActivity picker() {
        return next(SelectContactViewActivity.class);
    }

    private static CheckBox contact(SelectContactViewActivity picker, int index) {
        // The index counts the rows shown at the moment, so after a search index 0 is the first
        // match.
        ViewGroup list = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.contacts_fragment)).getChildAt(0);
        return (CheckBox) ((ViewGroup) list.getChildAt(0)).getChildAt(index);
    }

    private static SearchView search(SelectContactViewActivity picker) {
        // The picker's SearchView, taken from the action_search item of its options menu.
        return (SearchView) shadowOf(picker).getOptionsMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void createRenameAndGrantAdmin() throws Exception {
        signInWithFriends("4960000001", "4960000002", "4960000003", "4960000004");
        roster.onOptionsItemSelected(new RoboMenuItem(R.string.label_new_group));
        CreateGroupChatViewActivity create = next(CreateGroupChatViewActivity.class);
        ((EditText) create.findViewById(R.id.etGroupName)).setText("Team");
        // A name alone is not enough: the create button stays off until participants are picked.
        assertFalse(create.findViewById(R.id.btnCreate).isEnabled());
        create.findViewById(R.id.btnSelect).performClick();
        SelectContactViewActivity picker = picker();
        // The search item is expanded first, so the query below is set on a visible SearchView;
        // passing true submits it.
        shadowOf(picker).getOptionsMenu().findItem(R.id.action_search).expandActionView();
        search(picker).setQuery("friend", true);
        contact(picker, 0).setChecked(true);
        assertTrue(contact(picker, 0).isChecked());
        contact(picker, 1).setChecked(true);
        // Each pick updates the menu: the search and the earlier picks stay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("friend", search(picker).getQuery().toString());
        assertTrue(contact(picker, 0).isChecked());
        // Add hands the picks back to the create screen and closes the picker.
        picker.onOptionsItemSelected(new RoboMenuItem(R.string.add));
        assertTrue(picker.isFinishing());
        // A contact picked again is listed and invited once.
        create.findViewById(R.id.btnSelect).performClick();
        picker = picker();
        // Index 0 is the first friend, already picked in the first round.
        contact(picker, 0).setChecked(true);
        picker.onOptionsItemSelected(new RoboMenuItem(R.string.add));
        // The first friend appears only once, though picked twice.
        assertEquals("Friend 1, Friend 2", ((TextView) create.findViewById(R.id.tvParticipant)).getText().toString());
        create.findViewById(R.id.btnCreate).performClick();

        StealthChatViewActivity chat = next(StealthChatViewActivity.class);
        assertEquals("Team", chat.getActionBar().getTitle());
        // Opening the new group shows the creation line first and then a join line for each
        // invited friend, in the order they were picked.
        assertEquals(List.of("You created the group.", "Friend 1 has joined", "Friend 2 has joined"),
                rows(chat.findViewById(R.id.messages)));

        chat.onOptionsItemSelected(new RoboMenuItem(R.string.menu_info));
        EditGroupChatActivity details = next(EditGroupChatActivity.class);
        // Three participants: the user and the two picked friends.
        assertEquals("3 of 50 participants", ((TextView) details.findViewById(R.id.tvParticipant)).getText().toString());
        details.onOptionsItemSelected(new RoboMenuItem(R.string.edit));
        ((EditText) details.findViewById(R.id.etGroupName)).setText("Team 2");
        // Saving the new name adds a fourth row to the chat and updates both the name field and
        // the chat's title.
        details.onOptionsItemSelected(new RoboMenuItem(R.string.save));
        assertEquals("You have changed the group name to Team 2", rows(chat.findViewById(R.id.messages)).get(3));
        assertEquals("Team 2", ((EditText) details.findViewById(R.id.etGroupName)).getText().toString());
        assertEquals("Team 2", chat.getActionBar().getTitle());

        // The participants show in reverse order, and the add tile last for the owner.
        details.onAdapterClickHandler(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.option_grant_admin).performClick();
        // The room's local part, used to query the room's members in MessagingService.
        String room = chat.model.getContact().getJid().getLocalPart();
        // Grid position 1 holds 4960000002, as this check on that member's affiliation shows.
        assertEquals("admin", MessagingService.room(room).members.get("4960000002"));
        // The admin badge on tile 1 turns visible.
        assertEquals(View.VISIBLE, ((ViewGroup) ((ViewGroup) details.findViewById(R.id.gvParticipant)).getChildAt(0))
                .getChildAt(1).findViewById(R.id.affiliation).getVisibility());

        // The add tile picks more contacts, whose invitation waits for the user to confirm it.
        details.onAdapterClickHandler(3);
        picker = picker();
        contact(picker, 0).setChecked(true);
        picker.onOptionsItemSelected(new RoboMenuItem(R.string.add));
        // Adding from the tile closes the details screen and opens a new one, where the invitation
        // is confirmed.
        assertTrue(details.isFinishing());
        next(EditGroupChatActivity.class);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("member", MessagingService.room(room).members.get("4960000004"));
    }

    /**
     * Turns every message of the room's history into its displayed line through
     * GroupChatEventItem.buildEventText. The casts mean every message there must be a
     * GroupChatEvent and every sender a Participant, or a ClassCastException is thrown.
     */
    private List<String> lines(String room) {
        List<String> lines = new ArrayList<String>();
        for (ChatMessage message : AccountManager.getChatLog(me).getHistory().getMessages(room)) {
            GroupChatEvent event = (GroupChatEvent) message;
            lines.add(GroupChatEventItem.buildEventText((Participant) event.getSender(), event, roster));
        }
        return lines;
    }

    @Test
    public void eachEventHasItsLine() throws Exception {
        signInWithFriends("4960000011", "4960000012");
        register("4960000013");
        // The friend owns this room; every event below happens on the service, not through the
        // app's screens.
        String room = MessagingService.createRoom("4960000012", "Book club", "conference.localhost");
        MessagingService.invite(room, "4960000012", "4960000011");
        MessagingService.invite(room, "4960000012", "4960000013");
        MessagingService.renameRoom(room, "4960000012", "Books");
        MessagingService.say(room, "4960000012", "Chapter 3 tonight");
        MessagingService.leaveRoom(room, "4960000013");
        // Inviting the user a second time, as the expected text shows, reads as a rejoin.
        MessagingService.invite(room, "4960000012", "4960000011");
        MessagingService.leaveRoom(room, "4960000011");
        // The friend's events use their alias, the unregistered-to-you member shows as a
        // plus-prefixed number, and the user's own events are phrased in the second person.
        assertEquals(List.of("Friend 1 has invited you", "+4960000013 has joined", "Friend 1 has changed the group name to Books",
                "Chapter 3 tonight", "+4960000013 has left", "You rejoined the group.", "You left the group."), lines(room));

        room = MessagingService.createRoom("4960000012", "Short", "conference.localhost");
        MessagingService.invite(room, "4960000012", "4960000011");
        // Destroying the room adds the closed line right after the invitation line.
        MessagingService.destroyRoom(room);
        assertEquals("The group has been closed.", lines(room).get(1));
        // A room created through the user's own chat log starts with a single creation line.
        assertEquals(List.of("You created the group."), lines(AccountManager.getChatLog(me).createRoom("Mine", "conference.localhost")));
    }

    @Test
    public void pickerAndParticipantsKeepTheRules() throws Exception {
        signInWithFriends("4960000021", "4960000022", "4960000023");
        // Blocks the first friend, who is contact 0 in the picker.
        MessagingService.setBlocked("4960000021", "4960000022", true);
        // A one-sided request to a number that never registered; this contact shows at picker
        // index 2.
        MessagingService.subscribe("4960000021", "4960000029", "Invited");
        roster.onOptionsItemSelected(new RoboMenuItem(R.string.label_new_group));
        CreateGroupChatViewActivity create = next(CreateGroupChatViewActivity.class);
        create.findViewById(R.id.btnSelect).performClick();
        SelectContactViewActivity picker = picker();

        // A blocked contact is offered unblocking first; one without OTR is refused.
        contact(picker, 0).setChecked(true);
        // Checking a blocked contact leaves it unchecked and asks first whether to unblock it.
        assertFalse(contact(picker, 0).isChecked());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.getPresenceManager(me).getContacts().get(0).isBlocked());
        contact(picker, 2).setChecked(true);
        // The contact at index 2 cannot be picked and gets the no-OTR message.
        assertFalse(contact(picker, 2).isChecked());
        assertEquals(picker.getString(R.string.message_cant_invite_contact_no_otr),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A member who is not admin gets no add tile and cannot make others admin.
        String room = MessagingService.createRoom("4960000022", "Theirs", "conference.localhost");
        MessagingService.invite(room, "4960000022", "4960000021");
        MessagingService.invite(room, "4960000022", "4960000023");
        EditGroupChatActivity details = openDetails(room);
        // Three tiles for three participants, and no add tile for a member who is not admin.
        assertEquals(3, ((ViewGroup) ((ViewGroup) details.findViewById(R.id.gvParticipant)).getChildAt(0)).getChildCount());
        details.onAdapterClickHandler(0);
        Dialog options = ShadowDialog.getLatestDialog();
        // A member who is not admin sees neither the grant-admin nor the reinvite option, only the
        // chat option.
        assertEquals(View.GONE, options.findViewById(R.id.option_grant_admin).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.option_reinvite).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.option_chat).getVisibility());
    }

    /**
     * Opens the details screen the way the app's navigation does. It dispatches EDIT_GROUP_CHAT
     * through the Navigator from the ServiceLocator, with the account and room as arguments, and
     * then takes the activity that was started.
     */
    private EditGroupChatActivity openDetails(String room) throws Exception {
        ((unnamed.Navigator) unnamed.ServiceLocator.get(unnamed.Navigator.class)).dispatch(new unnamed.ActionRequest(
                unnamed.RequestScope.DEFAULT, unnamed.Actions.EDIT_GROUP_CHAT,
                new unnamed.Utils.Arguments().put("account", me).put("room", room)));
        return next(EditGroupChatActivity.class);
    }
}
