/*
 * Keeps notices in the order added and shows the first still pending. Dismissing it makes next
 * return the following one, with no removal from the list. The resources and settings fields are
 * stored for subclasses and are not read by next.
 */
package com.tellevel.astrachat.views.roster;

import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Notices shown one at a time; a dismissed notice stays away.
 */
public class NotificationQueue {
    private final List<InvitePhonebookNotification> notifications = new ArrayList<InvitePhonebookNotification>();
    protected Resources resources;
    protected SharedPreferences settings;

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setSettings(SharedPreferences settings) {
        this.settings = settings;
    }

    public void add(InvitePhonebookNotification notification) {
        notifications.add(notification);
    }

    /** The first notice not dismissed, or null. */
    public InvitePhonebookNotification next() {
        for (InvitePhonebookNotification notification : notifications) {
            // Each call asks the notice again, and it reads its settings, so a dismissal counts on
            // the very next call.
            if (!notification.isDismissed()) {
                return notification;
            }
        }
        return null;
    }
}
