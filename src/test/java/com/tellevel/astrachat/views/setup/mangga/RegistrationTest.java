/*
 * Robolectric tests that drive StealthSetupViewActivity, started from the package's launch intent,
 * through registering a phone number, picking a country and the paths where the SMS fails.
 * enterNumber builds a new activity and types into the phone field. submitNumber also presses next
 * and confirms the dialog that follows, and clickDialog presses a button on the newest alert
 * dialog and then runs the main looper's pending work. The checks read the model's state, the
 * views and the toasts. MessagingService's reachability is static, so every test shares it, and it
 * is set back to reachable after each one.
 */
package com.tellevel.astrachat.views.setup.mangga;

import static com.tellevel.astrachat.views.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tellevel.astrachat.views.setup.SelectPassphraseLockViewActivity;
import com.tellevel.stealth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import service.MessagingService;
import unnamed.Account;
import unnamed.AccountList;
import unnamed.AccountManager;
import unnamed.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private StealthSetupViewActivity activity;

    /**
     * MessagingService.setReachable is static, so without this reset a test that turns the service
     * off would leave it off for the tests that follow.
     */
    @After
    public void reachable() {
        MessagingService.setReachable(true);
    }

    /** Starts the launcher as the host does and types the number. */
    private void enterNumber(String number) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the number is typed.
        activity = Robolectric.buildActivity(StealthSetupViewActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tellevel.stealth"))
                .setup().get();
        ((EditText) activity.findViewById(R.id.phone_field)).setText(number);
    }

    private void submitNumber(String number) {
        enterNumber(number);
        activity.findViewById(R.id.next_button).performClick();
        // Pressing next is expected to show a dialog, and its positive button confirms the number.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static void clickDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Runs the main-thread work the click posted, so the state it leads to is in place before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int shownChild() {
        return ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void freshInstallRegistersWithTheSmsCode() throws Exception {
        submitNumber("2025550123");
        assertEquals(8, activity.model.getState());
        // The typed digits come back with 1 in front, the same 12025550123 that readSms is asked
        // for below.
        assertEquals("+12025550123", text(R.id.phone_label));

        ((EditText) activity.findViewById(R.id.code_failure)).setText(MessagingService.readSms("12025550123"));

        // Typing the code from the SMS into the field is enough to finish the activity, with no
        // button pressed.
        assertTrue(activity.isFinishing());
        AccountList accounts = (AccountList) ServiceLocator.get(AccountList.class);
        Account account = accounts.getPrimaryAccounts().get(0);
        assertEquals("12025550123@localhost", account.getName());
        // This call has no assertion, but the test fails if it throws for the new account.
        AccountManager.getPresenceManager(account);
        next(SelectPassphraseLockViewActivity.class);

        // The next start makes way for the roster.
        enterNumber("");
        // Once an account is saved, a new launch finishes at once, even with an empty number.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerFiltersAndHandsTheCountryBack() throws Exception {
        enterNumber("");
        activity.findViewById(R.id.country_code_button).performClick();
        SelectCountryCodeViewActivity picker = next(SelectCountryCodeViewActivity.class);
        ListView list = picker.findViewById(R.id.country_code_list);
        ((EditText) picker.findViewById(R.id.country_code_search)).setText("indo");
        // The filtered list can fill in later, so this sleeps and drains the main looper until one
        // row is left, giving up after 100 tries of about 10 ms.
        for (int i = 0; i < 100 && list.getCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Indonesia (+62)", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);

        assertTrue(picker.isFinishing());
        // The model keeps the code as digits without a plus, while the button shows only the
        // country name.
        assertEquals("62", activity.model.getCountryCode());
        assertEquals("Indonesia", text(R.id.country_code_button));

        activity.findViewById(R.id.country_code_button).performClick();
        picker = next(SelectCountryCodeViewActivity.class);
        // Leaving the picker with back keeps the country that was picked before.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals("62", activity.model.getCountryCode());
    }

    @Test
    public void wrongCodeKeepsWaitingForTheSms() {
        submitNumber("2025550124");
        // Uses whichever of 0000 and 1111 differs from the code that was sent, so the entry is
        // surely wrong.
        String wrong = "0000".equals(MessagingService.readSms("12025550124")) ? "1111" : "0000";
        ((EditText) activity.findViewById(R.id.code_failure)).setText(wrong);
        assertEquals(8, activity.model.getState());
        assertEquals(activity.getString(R.string.message_codeInvalid), text(R.id.message));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreachableServiceAndFailedSmsLeadBackToPhoneEntry() {
        MessagingService.setReachable(false);
        submitNumber("2025550125");
        assertEquals(11, activity.model.getState());
        // Index 1 of the flipper is the child that shows the error details.
        assertEquals(1, shownChild());
        assertEquals(activity.getString(R.string.message_smsErrorServerUnreachable), text(R.id.txtDetailError));
        // onBack leads from the error to state 6 and shows a toast about the failed SMS lookup.
        activity.onBack(null);
        assertEquals(6, activity.model.getState());
        assertEquals(activity.getString(R.string.message_sms_lookup_failed), ShadowToast.getTextOfLatestToast());

        // A number too long for a phone asks first, and then gets no SMS.
        MessagingService.setReachable(true);
        enterNumber("20255501261234567");
        activity.findViewById(R.id.next_button).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(10, activity.model.getState());
        assertEquals(activity.getString(R.string.message_smsFailed), text(R.id.txtDetailError));
    }

    @Test
    public void incompleteNumberCannotGoOn() {
        // Five digits leave the number incomplete and the next button unclickable, and a sixth
        // digit makes it clickable.
        enterNumber("20255");
        assertTrue(activity.model.isPhoneNumberIncomplete());
        assertFalse(activity.findViewById(R.id.next_button).isClickable());
        ((EditText) activity.findViewById(R.id.phone_field)).setText("202555");
        assertTrue(activity.findViewById(R.id.next_button).isClickable());
    }
}
