/*
 * Supplies the phonebook-invite notice: its text comes from resources, and its dismissed flag is
 * kept in SharedPreferences, so dismissal outlasts the process. The resources, command and
 * settings setters must run before getText, isDismissed or dismiss.
 */
package com.tellevel.astrachat.views.roster;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.tellevel.stealth.R;

import unnamed.Command;

/**
 * The notice that invites friends from the phonebook; its command sends the invitation.
 */
public class InvitePhonebookNotification {
    private static final String DISMISSED = "invite_phonebook_dismissed";

    private Resources resources;
    private Command command;
    private SharedPreferences settings;

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public void setSettings(SharedPreferences settings) {
        this.settings = settings;
    }

    public String getText() {
        return resources.getString(R.string.notification_invite_phonebook);
    }

    public Command getCommand() {
        return command;
    }

    public boolean isDismissed() {
        // Defaults to false, so a notice never dismissed counts as pending.
        return settings.getBoolean(DISMISSED, false);
    }

    public void dismiss() {
        // apply updates the in-memory preferences at once and writes to disk later, so isDismissed
        // returns true right away.
        settings.edit().putBoolean(DISMISSED, true).apply();
    }
}
