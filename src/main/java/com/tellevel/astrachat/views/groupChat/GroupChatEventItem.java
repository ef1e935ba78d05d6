package com.tellevel.astrachat.views.groupChat;

import android.app.Activity;
import android.content.Context;

import com.tellevel.astrachat.views.EncryptionUtils;
import com.tellevel.mangga.AndroidApplication;

import feed.EventViewHolder;

import models.Participant;

import com.tellevel.stealth.R;

import unnamed.TimelineItem;
import unnamed.TimelineCallbacks;
import unnamed.GroupChatEvent;

/** Group Chat Event informs participants about changes within the chat, for example */
/** if someone joined or left the chat                                              */
public class GroupChatEventItem extends TimelineItem<GroupChatEvent> {

    public GroupChatEventItem(Activity activity, GroupChatEvent item, TimelineCallbacks callbacks) {
        super(activity, item, callbacks);
    }

    @Override
    public int getViewType() {
        // Fixed view type; it must differ from every other timeline item type so the right holder
        // is built for it.
        return 12;
    }

    /**
     * Bind the data to the viewHolder
     * @param holder viewHolder for the element
     */
    @Override
    public void bindView(TimelineItem.ItemHolder holder) {
        EventViewHolder eventHolder = (EventViewHolder) holder;

        // The sender is cast to Participant; a null sender falls back to the name stored on the
        // event.
        String eventText = buildEventText((Participant) sender, item, context);
        // In encrypted mode the text is passed through EncryptionUtils, keyed on the event body's
        // id, before it is shown.
        if (AndroidApplication.isEncrypted()) {
            eventText = EncryptionUtils.encrypt(eventText, null, item.getBody().getId());
            eventHolder.messageText.setText(eventText);
        } else {
            eventHolder.messageText.setText(eventText);
        }

        bindCommon(eventHolder);
    }

    /**
     * Process the event-message and compose the text that will be displayed in the chat.
     * Variable arguments are inserted into the text if present.
     *
     * @param contact The contact to whom the event belongs, or null if no contact is known
     * @param event The message from the domain model, containing the event message
     * @param context The Android context for loading Android resources
     * @return The formatted text that will be shown in the message list.
     */
    public static String buildEventText(Participant contact, GroupChatEvent event, Context context) {
        StringBuilder sb = new StringBuilder();
        // Builds the actor phrase: "you" with "have" for oneself, otherwise a name with "has". For
        // example, a display name followed by a space and the "has" string.
        if (contact != null) {
            if (contact.isSelf()) {
                sb.append(context.getResources().getString(R.string.message_you));
                sb.append(" ");
                sb.append(context.getResources().getString(R.string.have));
            } else {
                sb.append(contact.getDisplayName());
                sb.append(" ");
                sb.append(context.getResources().getString(R.string.has));
            }
        } else {
            sb.append(event.getSenderName());
            sb.append(" ");
            sb.append(context.getResources().getString(R.string.has));
        }

        // Predicates 1, 2, 6 and 7 ignore the actor phrase; 8 shows the body text verbatim. Any
        // value outside 0 to 8 throws.
        switch (event.getPredicate()) {
            case 0:
                // The format string takes the actor phrase first and the new subject second.
                return String.format(
                        context.getResources().getString(R.string.label_has_changed_group_name_to),
                        sb.toString(),
                        event.getSubject());
            case 1:
                return context.getResources().getString(R.string.label_you_have_left_group);
            case 2:
                return context.getResources().getString(R.string.label_group_has_been_destroyed);
            case 3:
                return String.format(
                        context.getResources().getString(R.string.label_has_invited_you),
                        sb.toString());
            case 4:
                return String.format(
                        context.getResources().getString(R.string.label_has_left),
                        sb.toString());
            case 5:
                return String.format(
                        context.getResources().getString(R.string.label_has_joined),
                        sb.toString());
            case 6:
                return context.getResources().getString(R.string.label_you_have_created_group);
            case 7:
                return context.getString(R.string.you_have_rejoin_group);
            case 8:
                return event.getBody().getText();
            default:
                throw new IllegalStateException("predicate : " + event.getPredicate() + " class :" + GroupChatEventItem.class.getSimpleName());
        }
    }
}
