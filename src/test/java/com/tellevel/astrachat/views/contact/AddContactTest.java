/*
 * Robolectric tests that drive the add-contact screen, opened from the roster's add menu, through
 * a number lookup against MessagingService and check each outcome. A registered number asks for an
 * alias and is added. An unknown number leads to an SMS invitation. A number already in the roster
 * is refused. An unreachable or silent service sends the user back to the number. Each test signs
 * in first and then calls search, which leaves the screen in the activity field for the assertions
 * that follow; message and ok read and accept the latest alert dialog.
 */
package com.tellevel.astrachat.views.contact;

import static com.tellevel.astrachat.views.Screens.next;
import static com.tellevel.astrachat.views.Screens.register;
import static com.tellevel.astrachat.views.Screens.signIn;
import static com.tellevel.astrachat.views.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevel.astrachat.views.roster.StealthRosterViewActivity;
import com.tellevel.stealth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import service.MessagingService;

@RunWith(RobolectricTestRunner.class)
public class AddContactTest {
    /**
     * Set by search; the add-contact screen that the current test clicks and checks.
     */
    private AddContactViewActivity activity;

    /**
     * Runs after every test and sets both service flags back to true, because
     * lookupThatFailsOrTimesOutGoesBackToTheNumber switches them off and any later test would
     * otherwise meet a service that never answers.
     */
    @After
    public void answering() {
        MessagingService.setReachable(true);
        MessagingService.setAnswering(true);
    }

    /** Opens add-contact from the roster's menu and looks the number up. */
    private void search(String number) throws Exception {
        StealthRosterViewActivity roster = start(StealthRosterViewActivity.class);
        // The roster opens a dialog when it starts; it is dismissed before the menu is used.
        ShadowDialog.getLatestDialog().dismiss();
        roster.onOptionsItemSelected(new RoboMenuItem(R.string.add));
        // Item 0 of the add chooser opens the add-contact screen; RosterTest uses item 1 for the
        // phonebook pick.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // The number must have at least two characters: the first two go to the country code and
        // the rest to the phone field, so "4930000042" becomes "49" and "30000042".
        activity = next(AddContactViewActivity.class);
        ((EditText) activity.findViewById(R.id.country_code_field)).setText(number.substring(0, 2));
        ((EditText) activity.findViewById(R.id.addContactPhoneNumber)).setText(number.substring(2));
        activity.findViewById(R.id.btnSearch).performClick();
        // Runs the main-looper work posted by the search so the lookup's answer is on screen
        // before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message() {
        // Text of the most recent alert dialog, which after a search holds the lookup's result.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the button's handler finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredNumberIsAddedWithItsAlias() throws Exception {
        signIn("4930000041");
        // Registering the second number is what lets the lookup find it.
        register("4930000042");
        search("4930000042");
        assertEquals(activity.getString(R.string.message_addManggaContact_setAlias, "4930000042"),
                ((TextView) activity.findViewById(R.id.lblInputAlias)).getText().toString());
        ((EditText) activity.findViewById(R.id.addAlias)).setText("Dora Lee");
        // The permission is granted before the click so the add can also write to the phone's
        // contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        activity.findViewById(R.id.btnAdd).performClick();

        // Adding a contact writes three provider operations under the contacts authority.
        assertEquals(3, shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
        MessagingService.Entry entry = MessagingService.roster("4930000041").get("4930000042");
        assertEquals("Dora Lee", entry.alias);
        // The entry is an outgoing request that the other side has not answered yet.
        assertTrue(entry.pendingOut);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unregisteredNumberIsInvitedBySms() throws Exception {
        signIn("4930000051");
        // This number was never registered, so the lookup finds nobody.
        search("4930000052");
        assertEquals(activity.getString(R.string.message_referUnknownDeviceContact2, "4930000052"), message());
        ok();
        Intent sms = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("smsto:4930000052", sms.getDataString());
        // The SMS goes to the looked-up number, and its body carries the user's own number in plus
        // form.
        assertTrue(sms.getStringExtra("sms_body").contains("+4930000051"));
        // Returning RESULT_OK from the SMS app closes the add-contact screen.
        shadowOf(activity).receiveResult(sms, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void existingContactIsNotAddedTwice() throws Exception {
        signIn("4930000061");
        // Subscribing before the search makes the number an existing contact.
        MessagingService.subscribe("4930000061", "4930000062", "Eve");
        search("4930000062");
        assertEquals(activity.getString(R.string.message_addManggaContact_alreadyContact), message());
        ok();
        // The existing alias is kept, which shows that nothing was added or overwritten.
        assertEquals("Eve", MessagingService.roster("4930000061").get("4930000062").alias);
        // The search button is still shown, so the user is back at the number entry.
        assertTrue(activity.findViewById(R.id.btnSearch).isShown());

        // Up goes back, as the back key does.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lookupThatFailsOrTimesOutGoesBackToTheNumber() throws Exception {
        signIn("4930000071");
        // With the service unreachable, the lookup fails at once with the unavailable message.
        MessagingService.setReachable(false);
        search("4930000072");
        assertEquals(activity.getString(R.string.message_addManggaContact_unavailable), message());
        ok();

        MessagingService.setReachable(true);
        // Reachable but silent: the lookup gets no answer, so only its timeout can end it.
        MessagingService.setAnswering(false);
        activity.findViewById(R.id.btnSearch).performClick();
        // Advancing the main looper by 21 seconds is enough for the lookup's timeout to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(activity.getString(R.string.message_addManggaContact_timeout), message());
        ok();
        assertTrue(activity.findViewById(R.id.btnSearch).isShown());
    }
}
