package com.tellevel.astrachat.views.groupChat;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevel.astrachat.views.ActivityProvider;
import com.tellevel.astrachat.views.AdapterEventHandler;
import com.tellevel.astrachat.views.roster.BaseRosterAdapter;
import com.tellevel.astrachat.views.roster.RosterItem;
import com.tellevel.astrachat.views.roster.RosterViews;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import models.Participant;

import app.notify.AvatarImages;

import com.tellevel.stealth.R;

import unnamed.ParticipantList;
import unnamed.PersonalContact;

/**
 * Used for showing the list of participants in a group chat.
 */
public class GroupChatParticipantsAdapter extends BaseRosterAdapter<Object> implements ActivityProvider {

	/**
	 * When true, each row gets a remove button that drops that participant from the adapter.
	 */
	private boolean editable;
	private ParticipantList participants;

	public interface OnItemChangedListener {
		void onItemChanged();
	}
	/**
	 * Held weakly so the adapter does not keep the listener alive; it may be cleared at any time.
	 */
	private WeakReference<OnItemChangedListener> listenerRef;

	/**
	 * @param activity          The activity showing the participant list
	 * @param participants      The participants of the group chat
	 * @param editable          Whether this is used in a edit mode
	 * @param listener          Listener for when the list has been updated so the UI can be updated
	 * @param eventHandler      Handler passed on to the view holders
	 */
	public GroupChatParticipantsAdapter(Activity activity, ParticipantList participants, boolean editable, OnItemChangedListener listener, AdapterEventHandler eventHandler) {
		super(activity);
		this.participants = participants;
		this.editable = editable;
		listenerRef = new WeakReference<>(listener);
		this.eventHandler = eventHandler;
	}

	/**
	 * Inflates the layout of a participant row.
	 *
	 * @param parent   The RecyclerView into which the new View will be added.
	 * @param viewType The view type of the new View.
	 * @return A new ViewHolder for a participant row.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only a RecyclerView parent is accepted; any other parent throws.
		if (!(parent instanceof RecyclerView)) {
			throw new IllegalArgumentException("onCreateViewHolder, class: " + getClass().getSimpleName());
		}
		int resource = R.layout.group_chat_participant;
		View v = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
		// Made focusable so rows can be reached without touch input.
		v.setFocusable(true);
		return new ParticipantViewHolder(v, eventHandler);
	}

	/**
	 * Binds the item at the given position to the holder.
	 *
	 * @param holder   The ViewHolder which should be updated to represent the contents of the
	 *                 item at the given position in the data set.
	 * @param position The position of the item within the adapter's data set.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((ParticipantItem) getRow(position)).bindViewHolder(holder);
	}

	/**
	 * @return Empty string array.
	 */
	@Override
	protected String[] getSections(int size) {
		// No section headers are used for the participant list.
		return new String[0];
	}

	/** Helper method to add an item to the adapter */
	@Override
	protected void addItem(final Object participant, boolean updateUI) {
		// The click listener exists only in edit mode; in read-only mode the item gets null.
		ParticipantItem item = new ParticipantItem(this, participant, participants, editable, !editable
				? null
				: new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				removeItem(participant);
			}
		});
		// Inserted at index 0, so rows show in reverse order of addition.
		addRow(0, item, updateUI);
	}

	/**
	 *  Called to notify that a row has been updated.
	 *
	 * @param item Item that was updated.
	 */
	@Override
	protected void onRowUpdated(RosterItem<?> item) {
		// The reference is read once, so a listener that has already been collected is skipped.
		OnItemChangedListener listener = listenerRef == null ? null : listenerRef.get();
		if (listener != null) {
			listener.onItemChanged();
		}
	}

	public void refresh() {
		// no-op
	}

	/**
	 * Utility, get the activity for this adapter.
	 */
	@Override
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Add a contact participant to the adapter.
	 *
	 * @param contact The contact to be added.
	 */
	public void addParticipant(Object contact) {
		add(contact);
	}

	/** Update the participants of the chat */
	public void updateParticipant(Participant contact) {
		// In spite of the name, this removes the participant's row.
		removeItem(contact);
	}

	/** Rebinds the row of the given participant on the UI thread. */
	public void refreshParticipant(final Participant contact) {
		// Does nothing when the participant is not in the list or its row does not hold a
		// Participant.
		int index = indexOf(contact);
		if (index >= 0) {
			final ParticipantItem item = (ParticipantItem) getRow(index);
			if (item.getData() instanceof Participant) {
				// The row data is changed on the UI thread so that it does not race the
				// RecyclerView's binding.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						item.setData(contact);
						notifyRowsChanged();
					}
				});
			}
		}
	}

	@Override
	protected void onFinish() {
		// nothing really to do
	}

	/**
	 * Only rows holding a PersonalContact are returned; any placeholder row is left out.
	 */
	public List<PersonalContact> getContacts() {
		List<PersonalContact> list = new LinkedList<PersonalContact>();
		for (int i = 0; i < getItemCount(); i++) {
			Object o = getItem(i);
			if (o instanceof PersonalContact) {
				list.add((PersonalContact) o);
			}
		}
		return list;
	}

	/** Participant view Holder */
	public static class ParticipantViewHolder extends RosterViews.RowHolder {
		public TextView affiliationView;
		public ImageView addButton;
		public ImageView removeButton;

		public ParticipantViewHolder(View v, AdapterEventHandler eventHandler) {
			super(v, eventHandler);
			nameView = v.findViewById(R.id.nickname);
			// The name, affiliation and add icon are all tinted with the same primary colour.
			nameView.setTextColor(AvatarImages.getPrimaryColor(v.getContext()));
			avatarView = v.findViewById(R.id.avatar);
			removeButton = v.findViewById(R.id.remove_participant);
			removeButton.setImageDrawable(AvatarImages.getRemoveDrawable(v.getContext()));
			affiliationView = v.findViewById(R.id.affiliation);
			affiliationView.setTextColor(AvatarImages.getPrimaryColor(v.getContext()));

			addButton = v.findViewById(R.id.add_participant);
			addButton.setColorFilter(AvatarImages.getPrimaryColor(v.getContext()), PorterDuff.Mode.SRC_IN);
		}
	}
}
