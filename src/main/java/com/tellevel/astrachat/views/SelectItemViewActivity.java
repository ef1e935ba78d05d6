package com.tellevel.astrachat.views;

import android.widget.CompoundButton;

import unnamed.Contact;

/**
 * A screen for picking contacts from a list whose rows have a switch tagged with their contact.
 */
public abstract class SelectItemViewActivity extends ViewActivityBase implements AdapterEventHandler {
    /** False when the contact may not be picked. */
    public abstract boolean selectContact(Contact contact);

    public abstract void unSelectContact(Contact contact);

    @Override
    public void onAdapterCheckedChangedHandler(int position, boolean isChecked, CompoundButton compoundButton) {
        // Each row's switch is tagged with its contact, so the position is not needed.
        Contact contact = (Contact) compoundButton.getTag();
        if (!isChecked) {
            unSelectContact(contact);
        } else if (!selectContact(contact)) {
            compoundButton.setChecked(false);
        }
    }

    @Override
    public void onAdapterClickHandler(int position) {
    }

    @Override
    public void onAdapterLongClickHandler(int position) {
    }
}
