package com.tellevel.astrachat.views.roster;

import android.content.Context;

/**
 * The notices of the contact list.
 */
public class ContactNotificationQueue extends NotificationQueue {
    /**
     * Null until setContext is called.
     */
    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }
}
