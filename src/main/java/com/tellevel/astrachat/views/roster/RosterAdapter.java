/*
 * Builds the roster's rows. setContacts rebuilds the list from scratch, appending each contact as
 * a ContactItem and a header row after each self entry. It reports the change once at the end.
 * Rows come from the roster_item layout and are bound by their own ContactItem, which picks the
 * name, state label and avatar for the row.
 */
package com.tellevel.astrachat.views.roster;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellevel.astrachat.views.ActivityProvider;
import com.tellevel.astrachat.views.EncryptionUtils;
import com.tellevel.mangga.AndroidApplication;
import com.tellevel.stealth.R;

import java.util.List;

import app.notify.AvatarLoader;
import images.ImageViewTarget;
import unnamed.AccountManager;
import unnamed.PersonalContact;

/**
 * The roster's rows: each account's own entry, a header, then the contacts. While there are no
 * contacts the list is empty and its empty view shows.
 */
public class RosterAdapter extends BaseRosterAdapter<PersonalContact> implements ActivityProvider {
    public RosterAdapter(Activity activity) {
        super(activity);
    }

    public void setContacts(List<PersonalContact> contacts) {
        clear();
        // Counts contacts other than self entries. For example, [self, Bob, Carol] gives 2.
        int others = 0;
        for (PersonalContact contact : contacts) {
            others += contact.isSelf() ? 0 : 1;
        }
        // With no other contacts the list stays empty, even for self entries, so the empty view
        // shows.
        for (PersonalContact contact : others == 0 ? List.<PersonalContact>of() : contacts) {
            addItem(contact, false);
            if (contact.isSelf()) {
                // A header follows each self entry and carries the total of other contacts across
                // the whole list. [self, Bob, Carol] yields self, a header for 2, Bob, Carol.
                addItem(PersonalContact.header(contact.getAccountId(), getSections(others)[0]), false);
            }
        }
        // Rows were added without updates, so one notification covers them all and sets the empty
        // view.
        notifyRowsChanged();
    }

    @Override
    protected String[] getSections(int size) {
        // One section, whose label is formatted with the count.
        return new String[] { activity.getString(R.string.header_contacts, size) };
    }

    @Override
    protected void addItem(PersonalContact contact, boolean updateUI) {
        // Always appends, so rows keep the order of the list passed to setContacts.
        addRow(getItemCount(), new ContactItem(this, contact), updateUI);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.roster_item, parent, false);
        // The holder keeps the handler current at creation; a later setEventHandler does not reach
        // holders already made.
        RosterViews.RowHolder holder = new RosterViews.RowHolder(view, eventHandler);
        holder.nameView = view.findViewById(R.id.nickname);
        holder.avatarView = view.findViewById(R.id.avatar);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getRow(position).bindViewHolder(holder);
    }

    @Override
    protected void onRowUpdated(RosterItem<?> item) {
    }

    @Override
    protected void onFinish() {
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /** A contact's row: name (ciphertext while the app is locked), its state and its picture. */
    static class ContactItem extends RosterItem<PersonalContact> {
        ContactItem(ActivityProvider owner, PersonalContact contact) {
            // Every contact row uses key 0.
            super(owner, 0, contact);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            RosterViews.RowHolder holder = (RosterViews.RowHolder) viewHolder;
            TextView state = holder.itemView.findViewById(R.id.state);
            // Headers always show plain text. Other names show as ciphertext while the app is
            // encrypted, with the phone digits as the extra argument.
            holder.nameView.setText(data.isHeader() || !AndroidApplication.isEncrypted() ? data.getDisplayName()
                    : EncryptionUtils.encrypt(data.getDisplayName(), null, data.getPhoneNumber().getDigits()));
            // The first true state wins: blocked, then pending incoming, then pending outgoing,
            // then invited. 0 means no label, so a blocked contact with a pending request shows
            // only blocked.
            int label = data.isBlocked() ? R.string.state_blocked : data.isPendingIncoming() ? R.string.state_pending_in
                    : data.isPendingOutgoing() ? R.string.state_pending_out
                    : data.isInvitePending() ? R.string.state_invited : 0;
            state.setVisibility(label == 0 ? View.GONE : View.VISIBLE);
            // The text is cleared when hidden, so a recycled row keeps no old label.
            state.setText(label == 0 ? "" : owner.getActivity().getString(label));
            holder.avatarView.setVisibility(data.isHeader() ? View.GONE : View.VISIBLE);
            if (!data.isHeader()) {
                // Header rows hide the avatar and skip loading; other rows load it, with the
                // account's default avatar.
                AvatarLoader.load(new ImageViewTarget(holder.avatarView), data, owner.getActivity(),
                        AccountManager.getPresenceManager(data.getAccountId()).getDefaultAvatar());
            }
        }
    }
}
