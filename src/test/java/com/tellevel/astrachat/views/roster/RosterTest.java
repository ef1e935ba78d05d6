/*
 * Robolectric tests for the roster screen: the first-start tutorial, the long-press options and
 * their effect on MessagingService, the rules for the user's own row and pending rows, and the
 * phonebook import with its SMS invitation. Row 0 of the list is the user's own entry and row 1 is
 * the "Contacts (n)" header, so contacts start at row 2. rows, longPress, option and confirm reach
 * the rows by child index. Phonebook serves two fixed phone contacts under the contacts authority
 * for the phonebook test.
 */
package com.tellevel.astrachat.views.roster;

import static com.tellevel.astrachat.views.Screens.register;
import static com.tellevel.astrachat.views.Screens.signIn;
import static com.tellevel.astrachat.views.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevel.stealth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import service.MessagingService;
import unnamed.ContactProvider;
import unnamed.PersonalContact;

@RunWith(RobolectricTestRunner.class)
public class RosterTest {
    /**
     * Features the contact announces when set online; with them the call option places a call, as
     * eachOptionChangesTheRoster checks.
     */
    private static final String JINGLE_AUDIO[] = { "urn:xmpp:jingle:1", "urn:xmpp:jingle:apps:rtp:1", "urn:xmpp:jingle:apps:rtp:audio" };
    private StealthRosterViewActivity roster;

    /**
     * Each row is its nickname, followed by " / " and the state when the state is visible, for
     * example "+4930000002 / Wants to add you".
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        ViewGroup list = (ViewGroup) ((ViewGroup) roster.findViewById(R.id.contact_recyclerview)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView state = list.getChildAt(i).findViewById(R.id.state);
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.nickname)).getText()
                    + (state.getVisibility() == View.VISIBLE ? " / " + state.getText() : ""));
        }
        return rows;
    }

    /** Long-presses the row: the latest dialog then is the one it opened, if any. */
    private Dialog longPress(int row) {
        ((ViewGroup) ((ViewGroup) roster.findViewById(R.id.contact_recyclerview)).getChildAt(0)).getChildAt(row).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    private void option(int row, int option) {
        longPress(row).findViewById(option).performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheContactsThatOthersMade() throws Exception {
        signIn("4930000001");
        register("4930000002");
        // The other user subscribes to the signed-in one, which gives the roster an incoming
        // request.
        MessagingService.subscribe("4930000002", "4930000001", "Me");

        roster = start(StealthRosterViewActivity.class);
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        // With no lock set, the long press closes the tutorial and asks for no passphrase.
        tutorial.findViewById(R.id.tutorial_overlay).performLongClick();
        assertFalse(tutorial.isShowing());
        // No alert dialog was opened.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("+4930000001", "Contacts (1)", "+4930000002 / Wants to add you"), rows());

        // The tutorial shows on the first start only.
        start(StealthRosterViewActivity.class);
        // A second start shows no tutorial, so the latest dialog is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachOptionChangesTheRoster() throws Exception {
        signIn("4930000011");
        register("4930000012");
        MessagingService.setOnline("4930000012", "On the road", JINGLE_AUDIO);
        MessagingService.subscribe("4930000012", "4930000011", "Me");
        roster = start(StealthRosterViewActivity.class);

        // Accepting clears the state and marks the user as subscribed on the other side.
        option(2, R.id.option_accept_subscription);
        assertEquals("+4930000012", rows().get(2));
        assertTrue(MessagingService.roster("4930000012").get("4930000011").subscribed);

        option(2, R.id.option_call);
        // MessagingService records each call as "caller>callee".
        assertEquals(List.of("4930000011>4930000012"), MessagingService.calls());
        MessagingService.setOffline("4930000012");
        // Once the contact is offline, the call fails with the VoIP error message.
        option(2, R.id.option_call);
        assertEquals(roster.getString(R.string.message_voip_error, "+4930000012"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        option(2, R.id.option_edit);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alias_field)).setText("Bob");
        confirm();
        // Blocking needs a confirmation; unblocking below does not.
        option(2, R.id.option_block);
        confirm();
        assertEquals("Bob / Blocked", rows().get(2));
        option(2, R.id.option_unblock);
        assertEquals("Bob", rows().get(2));

        option(2, R.id.option_delete);
        confirm();
        // After the delete no rows are left at all, and the empty view is shown.
        assertEquals(List.of(), rows());
        assertEquals(View.VISIBLE, roster.findViewById(R.id.empty_view).getVisibility());

        register("4930000013");
        MessagingService.subscribe("4930000013", "4930000011", null);
        // A new request lands in row 2; rejecting it removes that contact from the user's roster.
        option(2, R.id.option_reject_subscription);
        assertNull(MessagingService.roster("4930000011").get("4930000013"));
        MessagingService.subscribe("4930000011", "4930000013", "Carol");
        option(2, R.id.option_cancel_subscription);
        // Subscribing back and then cancelling clears the pending flag on the other side.
        assertFalse(MessagingService.roster("4930000013").get("4930000011").pendingIn);
    }

    @Test
    public void rowsFollowTheRules() throws Exception {
        signIn("4930000021");
        MessagingService.subscribe("4930000021", "4930000022", "Invited");
        roster = start(StealthRosterViewActivity.class);
        // An outgoing request shows under the name the user chose, with the state "Request sent".
        assertEquals(List.of("+4930000021", "Contacts (1)", "Invited / Request sent"), rows());

        PersonalContact self = (PersonalContact) roster.model.getContacts().get(0);
        PersonalContact invited = (PersonalContact) roster.model.getContacts().get(1);
        assertTrue(self.isSelf() && invited.isInvitePending());
        // Neither the user's own entry nor an unanswered invitation can be opened, and the
        // invitation cannot be called.
        assertFalse(roster.model.clickCommand.canExecute(provider(self)));
        assertFalse(roster.model.clickCommand.canExecute(provider(invited)));
        assertFalse(roster.model.callCommand.canExecute(provider(invited)));

        // The options of your own entry hide every action; a header row opens none.
        Dialog own = longPress(0);
        assertEquals(View.GONE, own.findViewById(R.id.option_delete).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.option_call).getVisibility());
        // The header opens no dialog, so the latest one is still the own entry's.
        assertTrue(own == longPress(1));
        assertEquals(View.VISIBLE, longPress(2).findViewById(R.id.option_block).getVisibility());
    }

    /**
     * Wraps a contact so the model's commands can be asked about it.
     */
    private static ContactProvider provider(final PersonalContact contact) {
        return new ContactProvider() {
            @Override
            public Object getContact() {
                return contact;
            }
        };
    }

    @Test
    public void phonebookFindsRegisteredFriendsAndInvitesOthers() throws Exception {
        signIn("4930000031");
        register("4930000032");
        // Serves the phone's contacts from Phonebook, and the permission lets the roster read them
        // when it starts.
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        roster = start(StealthRosterViewActivity.class);
        // At start the registered phonebook number gets a request under its phonebook name; the
        // unregistered one is not listed.
        assertEquals(List.of("+4930000031", "Contacts (1)", "Friend / Request sent"), rows());

        roster.onOptionsItemSelected(new RoboMenuItem(R.string.add));
        // Item 1 of the add chooser picks a contact from the phone.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(roster).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(roster).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        Intent sms = shadowOf(roster).getNextStartedActivity();
        assertEquals("smsto:+49 300 000 32", Uri.decode(sms.getDataString()));
        assertTrue(sms.getStringExtra("sms_body").contains("+4930000031"));

        // The invitation notice stays away once dismissed.
        assertEquals(View.VISIBLE, roster.findViewById(R.id.notification).getVisibility());
        roster.findViewById(R.id.notification_close).performClick();
        assertEquals(View.GONE, roster.findViewById(R.id.notification).getVisibility());
        // A fresh start keeps the notice hidden.
        roster = start(StealthRosterViewActivity.class);
        assertEquals(View.GONE, roster.findViewById(R.id.notification).getVisibility());
    }

    /** The phone's contacts: a friend who registered, and one who has not. */
    public static class Phonebook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { "+49 300 000 32", "Friend" });
            cursor.addRow(new Object[] { "+49 300 000 99", "Stranger" });
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider load; the write methods below do nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
