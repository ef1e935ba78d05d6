package com.tellevel.mangga;

import android.app.Application;
import android.os.Build;

import app.notify.NotificationChannels;

/**
 * The app: the host creates it first.
 */
public class AndroidApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannels.createChannels(this);
        }
    }
}
