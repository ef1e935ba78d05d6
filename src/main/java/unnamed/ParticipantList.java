package unnamed;

import com.tellevel.stealth.R;

import java.util.List;

import models.GroupChatParticipant;

/**
 * The participants of a group chat, and the picture they show without one of their own.
 */
public class ParticipantList {
    private final List<GroupChatParticipant> participants;

    public ParticipantList(List<GroupChatParticipant> participants) {
        // The list is stored as passed in.
        this.participants = participants;
    }

    public List<GroupChatParticipant> getParticipants() {
        return participants;
    }

    /**
     * Both getters return the same default drawable, whatever the participants are.
     */
    public Integer getAvatarSettings() {
        return R.drawable.avatar_default;
    }

    public Integer getDefaultImage() {
        return R.drawable.avatar_default;
    }
}
