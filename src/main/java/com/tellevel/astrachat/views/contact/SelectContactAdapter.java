/*
 * Lists the contacts that may be picked for one or more groups. refreshContacts rebuilds the shown
 * list from the contact list, leaving out anyone whose phone digits match a participant's username
 * in any group and keeping names that contain the lower-cased query. Each row is a bare CheckBox.
 * Toggling it updates the shared selection set and then tells the event handler, which by default
 * is the activity. Search text changes and submits both re-filter at once.
 */
package com.tellevel.astrachat.views.contact;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.tellevel.astrachat.views.AdapterEventHandler;
import com.tellevel.astrachat.views.EncryptionUtils;
import com.tellevel.mangga.AndroidApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import models.GroupChatParticipant;
import unnamed.AccountManager;
import unnamed.ContactList;
import unnamed.GroupChat;
import unnamed.PersonalContact;

/**
 * The contacts that can be picked for a group: those not in it yet, filtered by the search text.
 * Each row's switch is tagged with its contact.
 */
public class SelectContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SearchView.OnQueryTextListener {
    private final Activity activity;
    private final GroupChat[] groups;
    private ContactList contactList;
    /**
     * The set belongs to the caller: rows add and remove contacts here, and release empties it.
     */
    private final LinkedHashSet<PersonalContact> selection;
    private final List<PersonalContact> shown = new ArrayList<PersonalContact>();
    private AdapterEventHandler eventHandler;
    /**
     * Stored lower-cased in Locale.ROOT, matching how display names are lowered in
     * refreshContacts.
     */
    private String query = "";

    public SelectContactAdapter(Activity activity, GroupChat[] groups, ContactList contactList, String server,
            LinkedHashSet<PersonalContact> selection) {
        this.activity = activity;
        this.groups = groups;
        this.contactList = contactList;
        this.selection = selection;
        // The activity must implement AdapterEventHandler or this cast throws; setEventHandler can
        // replace it later.
        this.eventHandler = (AdapterEventHandler) activity;
        refreshContacts();
    }

    public void setEventHandler(AdapterEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /** Reads the contacts again and filters them. */
    public void refreshContacts() {
        shown.clear();
        Set<String> members = memberNumbers();
        // After unregister the contact list is null, so the next refresh shows no rows.
        for (PersonalContact contact : contactList == null ? new ArrayList<PersonalContact>() : contactList.getContacts()) {
            // Membership is checked by digits against participant usernames. A contact whose
            // digits equal a participant's username is hidden even when the name matches.
            if (!members.contains(contact.getPhoneNumber().getDigits())
                    && contact.getDisplayName().toLowerCase(Locale.ROOT).contains(query)) {
                shown.add(contact);
            }
        }
        // The whole list is rebuilt, so a full data-set change is reported.
        notifyDataSetChanged();
    }

    /** The numbers of the groups' participants. */
    private Set<String> memberNumbers() {
        Set<String> numbers = new HashSet<String>();
        for (GroupChat group : groups) {
            // Null entries in the groups array add no members.
            for (GroupChatParticipant participant : group == null ? new ArrayList<GroupChatParticipant>()
                    : AccountManager.getChatLog(group.getAccount()).getParticipants(group.getJid().getLocalPart())) {
                numbers.add(participant.getIdentity().getUsername());
            }
        }
        return numbers;
    }

    public void onEncryptionChanged() {
        notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Submitting filters exactly as typing does.
        return onQueryTextChange(text);
    }

    @Override
    public boolean onQueryTextChange(String text) {
        query = text.toLowerCase(Locale.ROOT);
        refreshContacts();
        return true;
    }

    /** Stops reading the contacts. */
    public void unregister() {
        contactList = null;
    }

    public void release() {
        shown.clear();
        // Clears the caller's selection set as well as the rows.
        selection.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is only a CheckBox; onBindViewHolder casts itemView back to it.
        return new RecyclerView.ViewHolder(new CheckBox(activity)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final PersonalContact contact = shown.get(position);
        final CheckBox box = (CheckBox) holder.itemView;
        box.setText(AndroidApplication.isEncrypted()
                ? EncryptionUtils.encrypt(contact.getDisplayName(), null, contact.getPhoneNumber().getDigits())
                : contact.getDisplayName());
        box.setTag(contact);
        // Rebinding restores each row's check from the selection, so checks survive filtering and
        // recycling.
        box.setChecked(selection.contains(contact));
        box.setOnCheckedChangeListener((button, checked) -> {
            // The selection changes first: the handler may filter the rows again, which binds them anew.
            if (checked) {
                selection.add(contact);
            } else {
                selection.remove(contact);
            }
            eventHandler.onAdapterCheckedChangedHandler(holder.getAdapterPosition(), checked, button);
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }
}
