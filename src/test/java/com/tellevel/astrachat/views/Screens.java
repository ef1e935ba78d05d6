package com.tellevel.astrachat.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import com.tellevel.astrachat.views.setup.mangga.StealthSetupViewActivity;

import service.MessagingService;
import unnamed.Account;
import unnamed.AccountList;
import unnamed.ActionRequest;
import unnamed.Actions;
import unnamed.Navigator;
import unnamed.RequestScope;
import unnamed.ScreenLockSupport;
import unnamed.ServiceLocator;
import unnamed.Utils;

/** Opens screens in tests the way the app opens them. */
public class Screens {
    /** Opens a screen as the app does, and builds the activity from the intent that started it. */
    public static <T extends Activity> T open(Actions action, Class<T> type) throws Exception {
        ((Navigator) ServiceLocator.get(Navigator.class)).dispatch(
                new ActionRequest(RequestScope.DEFAULT, action, new Utils.Arguments()));
        // The dispatch must start an activity. next takes the intent it started.
        return next(type);
    }

    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails when some other screen was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with that intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Registers a number with the service as its phone would, and returns its address. */
    public static String register(String number) throws Exception {
        MessagingService.sendSmsCode(number);
        // The code read from the SMS is sent back, so the check passes as it would on a phone.
        MessagingService.checkCode(number, MessagingService.readSms(number));
        return MessagingService.register(number);
    }

    /** Registers the number and saves its account, as registration does. */
    public static Account signIn(String number) throws Exception {
        Account account = new Account(register(number), false);
        ((AccountList) ServiceLocator.get(AccountList.class)).addAccount(account, true);
        return account;
    }

    /** Starts the app from its launcher and builds the screen it opens. */
    public static <T extends Activity> T start(Class<T> type) {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(StealthSetupViewActivity.class, launch).setup().get();
        // A launcher that finished has opened another screen. Otherwise the launcher is the screen
        // asked for.
        return launcher.isFinishing() ? next(type) : type.cast(launcher);
    }

    public static ScreenLockSupport screenLock() throws Exception {
        return (ScreenLockSupport) ServiceLocator.get(ScreenLockSupport.class);
    }

    public static void enrollFingerprint(Context context) {
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // One enrolled fingerprint with detected hardware makes fingerprint unlock available.
        sensor.setDefaultFingerprints(1);
    }
}
