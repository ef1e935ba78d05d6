/*
 * Robolectric tests of the screen lock. Each test starts unencrypted, with the passphrase "right",
 * on the disabled-lock screen opened through the navigator, and records that screen's title.
 * Locking must switch the app to encrypted display and change the title until the right passphrase
 * or an enrolled fingerprint unlocks it. Going to the background must lock on its own.
 * enterPassphrase drives the unlock dialog the way a user would, and the cipher test checks that
 * EncryptionUtils round-trips only with the same key.
 */
package com.tellevel.astrachat.views;

import static com.tellevel.astrachat.views.Screens.enrollFingerprint;
import static com.tellevel.astrachat.views.Screens.open;
import static com.tellevel.astrachat.views.Screens.screenLock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.EditText;

import com.tellevel.astrachat.views.setup.DisabledScreenLockViewActivity;
import com.tellevel.mangga.AndroidApplication;
import com.tellevel.stealth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager;
import unnamed.Actions;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {
    private ViewActivityBase activity;
    private String title;

    @Before
    public void openAScreen() throws Exception {
        AndroidApplication.setEncrypted(false);
        screenLock().setPassphrase("right");
        activity = open(Actions.SCREEN_LOCK_DISABLED, DisabledScreenLockViewActivity.class);
        // Saved so later checks can tell the locked title from the normal one.
        title = activity.getActionBar().getTitle().toString();
    }

    @Test
    public void lockingShowsCiphertextUntilTheRightPassphrase() throws Exception {
        screenLock().lockScreen();
        assertTrue(AndroidApplication.isEncrypted());
        assertNotEquals(title, activity.getActionBar().getTitle().toString());

        enterPassphrase("wrong");
        assertTrue(AndroidApplication.isEncrypted());
        assertEquals(activity.getString(R.string.message_wrong_passphrase), ShadowToast.getTextOfLatestToast());

        enterPassphrase("right");
        assertFalse(AndroidApplication.isEncrypted());
        assertEquals(title, activity.getActionBar().getTitle().toString());
    }

    @Test
    public void goingToTheBackgroundLocksWhenALockIsSet() throws Exception {
        // Active and then inactive stands for the app leaving the foreground. The lock can come
        // later, so the loop waits up to 150 rounds of 20 ms, about 3 seconds, running main-looper
        // tasks each round.
        AccountManager.setActive(true);
        AccountManager.setActive(false);
        for (int i = 0; i < 150 && !AndroidApplication.isEncrypted(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AndroidApplication.isEncrypted());
        // Leaves the account manager active again for whatever runs next.
        AccountManager.setActive(true);
    }

    @Test
    public void anEnrolledFingerprintUnlocks() throws Exception {
        enrollFingerprint(activity);
        screenLock().enableFingerprint();
        screenLock().lockScreen();
        // The lock prompt must be open for the fake sensor's success to reach it; afterwards its
        // dialog must be gone.
        activity.routeToOpenScreenLock();
        ShadowFingerprintManager sensor =
                Shadow.extract(activity.getSystemService(FingerprintManager.class));
        sensor.authenticationSucceeds();
        assertFalse(AndroidApplication.isEncrypted());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void cipherNeedsTheSameKey() {
        String cipherText = EncryptionUtils.encrypt("Alice", null, "key");
        assertNotEquals("Alice", cipherText);
        assertEquals("Alice", EncryptionUtils.decrypt(cipherText, null, "key"));
        try {
            // A wrong key may either give other text or throw IllegalArgumentException; both pass,
            // but getting the original text back fails.
            assertNotEquals("Alice", EncryptionUtils.decrypt(cipherText, null, "other key"));
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Input that is not ciphertext must throw rather than return.
            EncryptionUtils.decrypt("not ciphertext", null, "key");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private void enterPassphrase(String passphrase) {
        activity.routeToOpenScreenLock();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.unlock_passphrase_field)).setText(passphrase);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
