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
        return next(type);
    }

    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static ScreenLockSupport screenLock() throws Exception {
        return (ScreenLockSupport) ServiceLocator.get(ScreenLockSupport.class);
    }

    public static void enrollFingerprint(Context context) {
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }
}
