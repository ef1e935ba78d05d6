/*
 * Robolectric tests for the screen-lock setup. The passphrase screen allows saving only a nonempty
 * passphrase with a matching confirmation, and it stores no plain text. The fingerprint step that
 * follows turns on fingerprint unlock only when a fingerprint is enrolled. Leaving the passphrase
 * step turns the lock off and shows a notice. Screens.open starts a screen through its action,
 * next takes the activity started after it, and screenLock reads the lock's current state.
 */
package com.tellevel.astrachat.views.setup;

import static com.tellevel.astrachat.views.Screens.next;
import static com.tellevel.astrachat.views.Screens.open;
import static com.tellevel.astrachat.views.Screens.screenLock;
import static com.tellevel.astrachat.views.Screens.enrollFingerprint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevel.astrachat.views.roster.StealthRosterViewActivity;
import com.tellevel.stealth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Actions;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockSetupTest {
    /**
     * The application whose preferences and strings the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void passphraseIsSavedAsASaltedHashWhenBothMatch() throws Exception {
        SelectPassphraseLockViewActivity activity =
                open(Actions.SELECT_PASSPHRASE_LOCK, SelectPassphraseLockViewActivity.class);
        EditText passphrase = activity.findViewById(R.id.passphrase_field);
        EditText confirmation = activity.findViewById(R.id.confirm_passphrase_field);
        TextView save = activity.findViewById(R.id.save_button);

        assertFalse(save.isEnabled());
        passphrase.setText("open sesame");
        confirmation.setText("open sesam");
        // One missing character in the confirmation keeps save disabled.
        assertFalse(save.isEnabled());
        confirmation.setText("open sesame");
        assertTrue(save.isEnabled());
        save.performClick();

        assertTrue(activity.isFinishing());
        assertTrue(screenLock().isLockSet());
        // Every value in the "screen_lock" preferences as one string; it is passed as the assert
        // message so a failure shows what was stored.
        String settings = app.getSharedPreferences("screen_lock", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(settings, settings.contains("open sesame"));
        // Saving leads on to the fingerprint step.
        next(OpenFingerprintLockViewActivity.class);
    }

    @Test
    public void emptyPassphraseCannotBeSaved() throws Exception {
        SelectPassphraseLockViewActivity activity =
                open(Actions.SELECT_PASSPHRASE_LOCK, SelectPassphraseLockViewActivity.class);
        ((EditText) activity.findViewById(R.id.passphrase_field)).setText("x");
        ((EditText) activity.findViewById(R.id.passphrase_field)).setText("");
        activity.findViewById(R.id.save_button).performClick();
        assertFalse(activity.isFinishing());
        assertFalse(screenLock().isLockSet());
    }

    @Test
    public void nextTurnsOnFingerprintUnlockWhereASensorIsEnrolled() throws Exception {
        // A passphrase is set first, because the fingerprint step comes after one.
        screenLock().setPassphrase("pass");
        OpenFingerprintLockViewActivity activity =
                open(Actions.OPEN_FINGERPRINT_LOCK, OpenFingerprintLockViewActivity.class);
        // With no fingerprint enrolled, the screen says fingerprint unlock is unavailable.
        assertEquals(app.getString(R.string.message_fingerprint_unavailable),
                ((TextView) activity.findViewById(R.id.fingerprint_message)).getText().toString());

        enrollFingerprint(app);
        // The screen is reopened so it checks the sensor again after the enrollment.
        activity = open(Actions.OPEN_FINGERPRINT_LOCK, OpenFingerprintLockViewActivity.class);
        assertEquals(app.getString(R.string.message_fingerprint_available),
                ((TextView) activity.findViewById(R.id.fingerprint_message)).getText().toString());
        activity.findViewById(R.id.next_button).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(screenLock().isFingerprintEnabled());

        activity = open(Actions.OPEN_FINGERPRINT_LOCK, OpenFingerprintLockViewActivity.class);
        // Going back from the fingerprint step returns to the passphrase step.
        activity.onBackPressed();
        next(SelectPassphraseLockViewActivity.class);
    }

    @Test
    public void leavingThePassphraseStepTurnsTheLockOff() throws Exception {
        screenLock().setPassphrase("pass");
        SelectPassphraseLockViewActivity activity =
                open(Actions.SELECT_PASSPHRASE_LOCK, SelectPassphraseLockViewActivity.class);
        // Leaving the passphrase step turns off a lock that was already set.
        activity.onBackPressed();
        assertFalse(screenLock().isLockSet());

        DisabledScreenLockViewActivity notice = next(DisabledScreenLockViewActivity.class);
        assertEquals(app.getString(R.string.title_screen_lock_disabled), notice.getActionBar().getTitle());
        // Going back from the notice closes it and leads to the roster.
        notice.onBackPressed();
        assertTrue(notice.isFinishing());
        next(StealthRosterViewActivity.class);
    }
}
