/*
 * Draws one row of a group chat participant list into a ParticipantViewHolder. When the item's
 * data is a Contact, the row shows the avatar and the display name, which is encrypted when the
 * application runs encrypted. It then shows a remove button in edit mode, or an owner or admin
 * label otherwise, and starts an avatar load keyed by the item's key. Any other data draws the add
 * row.
 */
package com.tellevel.astrachat.views.groupChat;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tellevel.astrachat.views.ActivityProvider;
import com.tellevel.astrachat.views.roster.RosterItem;
import com.tellevel.mangga.AndroidApplication;

import app.notify.AvatarLoader;

import avatars.AvatarTarget;

import models.Affiliation;
import models.Participant;

import com.tellevel.stealth.R;

import unnamed.ParticipantList;
import unnamed.Contact;
import com.tellevel.astrachat.views.EncryptionUtils;

/**
 * An item within a roster adapter for displaying a group chat participant.
 */
public class ParticipantItem extends RosterItem<Object> {
	private ParticipantList participants;
	private View.OnClickListener clickListener;
	private boolean editable;

	/**
	 * The listener is attached to the remove button only in edit mode, and
	 * GroupChatParticipantsAdapter passes null when the list is not editable.
	 */
	ParticipantItem(ActivityProvider owner, Object participant, ParticipantList participants, boolean editable,
                           View.OnClickListener listener) {
		super(owner, 0, participant);
		this.participants = participants;
		this.clickListener = listener;
		this.editable = editable;
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder viewHolder)
	{
		GroupChatParticipantsAdapter.ParticipantViewHolder participantViewHolder = (GroupChatParticipantsAdapter.ParticipantViewHolder) viewHolder;

		if (data instanceof Contact) {
			Contact contact = (Contact) data;
			participantViewHolder.avatarView.setVisibility(View.VISIBLE);
			participantViewHolder.addButton.setVisibility(View.GONE);
			if (editable) {
				participantViewHolder.removeButton.setVisibility(View.VISIBLE);
				participantViewHolder.removeButton.setOnClickListener(clickListener);
			} else {
				// The affiliation is read through Participant, so in view mode the data must be a
				// Participant as well as a Contact.
				Participant contactInfo = (Participant) contact;
				if (AndroidApplication.isEncrypted()) {
					participantViewHolder.affiliationView.setVisibility(View.INVISIBLE);
				} else {
					// Owner is tested first, so a participant holding both affiliations shows as
					// owner. A participant holding neither gets an invisible label that still
					// keeps its space.
					if (contactInfo.hasAffiliation(Affiliation.OWNER)) {
						participantViewHolder.affiliationView.setText(R.string.owner);
						participantViewHolder.affiliationView.setVisibility(View.VISIBLE);
					} else if (contactInfo.hasAffiliation(Affiliation.ADMIN)) {
						participantViewHolder.affiliationView.setText(R.string.admin);
						participantViewHolder.affiliationView.setVisibility(View.VISIBLE);
					} else {
						participantViewHolder.affiliationView.setVisibility(View.INVISIBLE);
					}
				}
				participantViewHolder.removeButton.setVisibility(View.GONE);
			}
			String nickname;
			if (AndroidApplication.isEncrypted()) {
				// The encryption is keyed on the contact's hash code as a string, so the same
				// contact object gives the same key on each bind.
				nickname = EncryptionUtils.encrypt(contact.getDisplayName(), null, String.valueOf(contact.hashCode()));
			} else {
				nickname = contact.getDisplayName();
			}
			participantViewHolder.nameView.setText(nickname);

			// boundKey is written under the holder's lock just before the load starts, so the
			// holder and the AvatarTarget carry the same key for this bind.
			synchronized (participantViewHolder)
			{
				participantViewHolder.boundKey = key;
			}
			AvatarLoader.load(new AvatarTarget(participantViewHolder, key),
					contact,
					owner.getActivity(),
					participants.getAvatarSettings());
		} else {
			participantViewHolder.nameView.setText(R.string.label_add);
			// The contact branch above shows the avatar again and hides the add icon, so a
			// recycled holder draws either row right.
			participantViewHolder.avatarView.setVisibility(View.GONE);
			participantViewHolder.addButton.setVisibility(View.VISIBLE);
			participantViewHolder.removeButton.setVisibility(View.INVISIBLE);
			participantViewHolder.affiliationView.setVisibility(View.INVISIBLE);
		}
	}
}
