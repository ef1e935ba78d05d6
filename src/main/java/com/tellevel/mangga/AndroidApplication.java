package com.tellevel.mangga;

import android.app.Application;
import android.os.Build;

import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.setup.DisabledScreenLockView;
import com.tellevel.astrachat.views.setup.OpenFingerprintLockView;
import com.tellevel.astrachat.views.setup.SelectPassphraseLockView;

import app.notify.NotificationChannels;
import unnamed.Actions;
import unnamed.DisabledScreenLockModel;
import unnamed.ModelView;
import unnamed.Navigator;
import unnamed.OpenFingerprintLockModel;
import unnamed.ScreenLockSupport;
import unnamed.SelectPassphraseLockModel;
import unnamed.ServiceLocator;
import unnamed.ViewModel;

/**
 * The app: the host creates it first. It registers the services and the navigator's actions.
 */
public class AndroidApplication extends Application {
    private static boolean encrypted;

    /**
     * True while the screen lock holds: the screens show ciphertext in place of names.
     */
    public static boolean isEncrypted() {
        return encrypted;
    }

    public static void setEncrypted(boolean encrypted) {
        AndroidApplication.encrypted = encrypted;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceLocator.register(ScreenLockSupport.class, new ScreenLockSupport(this));
        Navigator navigator = new Navigator();
        navigator.register(Actions.SELECT_PASSPHRASE_LOCK,
                request -> show(new SelectPassphraseLockView(), new SelectPassphraseLockModel()));
        navigator.register(Actions.OPEN_FINGERPRINT_LOCK,
                request -> show(new OpenFingerprintLockView(), new OpenFingerprintLockModel()));
        navigator.register(Actions.SCREEN_LOCK_DISABLED,
                request -> show(new DisabledScreenLockView(), new DisabledScreenLockModel()));
        ServiceLocator.register(Navigator.class, navigator);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannels.createChannels(this);
        }
    }

    private <V extends SetupViewBase & ModelView> void show(V view, ViewModel model) {
        view.setModel(model);
        view.show(this);
    }
}
