/*
 * Mirrors one group chat room of the account's chat log for a view. The room and its members are
 * loaded first, then a log listener reloads both on each change. The listener compares the members
 * with the ones held before and queues one coded entry per difference before calling changed, and
 * the view drains the queue with pollUpdate. The other getters read what the last load stored.
 */
package models;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.ChatLog;
import unnamed.GroupChat;
import unnamed.ParticipantList;
import unnamed.ViewModel;

/**
 * A group chat's details: the room, its name and server, and its participants. Changes to the
 * participants wait in a queue for the view: 1 added, 2 changed, 3 gone.
 */
public class GroupChatModel extends ViewModel {
    private static final int MAX_PARTICIPANTS = 50;

    protected final Account account;
    protected final String room;
    protected final ChatLog chatLog;
    private GroupChat group;
    private ParticipantList participants;
    private final Queue<AbstractMap.SimpleEntry<Integer, GroupChatParticipant>> updates =
            new ArrayDeque<AbstractMap.SimpleEntry<Integer, GroupChatParticipant>>();

    public GroupChatModel(Account account, String room) {
        this.account = account;
        this.room = room;
        this.chatLog = AccountManager.getChatLog(account);
        // Loading before listening gives the first notification a member list to compare against.
        load();
        chatLog.addListener(this::roomChanged);
    }

    private void load() {
        group = chatLog.getGroup(room);
        participants = new ParticipantList(chatLog.getParticipants(room));
    }

    private void roomChanged() {
        // Copied because load replaces participants; matched members are removed from the copy, so
        // whoever remains has left.
        List<GroupChatParticipant> before = new ArrayList<GroupChatParticipant>(participants.getParticipants());
        load();
        for (GroupChatParticipant participant : participants.getParticipants()) {
            // indexOf matches by address, and only a flip of the admin role queues 2, so a new
            // name or block state queues nothing; an owner also has that role. Example: before A,
            // B and after B (now admin), C queues C as 1, B as 2, then A as 3.
            int known = before.indexOf(participant);
            if (known < 0) {
                updates.add(new AbstractMap.SimpleEntry<Integer, GroupChatParticipant>(1, participant));
            } else if (before.remove(known).hasRole(GroupChatRole.ADMIN) != participant.hasRole(GroupChatRole.ADMIN)) {
                updates.add(new AbstractMap.SimpleEntry<Integer, GroupChatParticipant>(2, participant));
            }
        }
        for (GroupChatParticipant gone : before) {
            updates.add(new AbstractMap.SimpleEntry<Integer, GroupChatParticipant>(3, gone));
        }
        // Called even when nothing was queued.
        changed();
    }

    /** The next change to the participants, or null. */
    public AbstractMap.SimpleEntry<Integer, GroupChatParticipant> pollUpdate() {
        return updates.poll();
    }

    public GroupChat getGroup() {
        return group;
    }

    public Account getAccount() {
        return account;
    }

    public ParticipantList getParticipantList() {
        return participants;
    }

    public List<GroupChatParticipant> getParticipants() {
        return participants.getParticipants();
    }

    public String getGroupName() {
        return group.getDisplayName();
    }

    public String getServer() {
        return group.getServer();
    }

    public int getParticipantCount() {
        return participants.getParticipants().size();
    }

    public int getMaxParticipants() {
        return MAX_PARTICIPANTS;
    }

    /** Invitations that wait for the user to confirm them; none here. */
    public void cancelPendingInvite() {
    }
}
