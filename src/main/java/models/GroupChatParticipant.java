package models;

import unnamed.Account;
import xmpp.Jid;

/**
 * A participant with the roles their affiliation gives: the owner is admin and moderator, an admin
 * is admin.
 */
public class GroupChatParticipant extends Participant {
    public GroupChatParticipant(Account account, Jid jid, String name, Affiliation affiliation, boolean self, boolean blocked) {
        super(account, jid, name, affiliation, self, blocked);
    }

    /**
     * PARTICIPANT holds for everyone. An owner holds every role, while an admin holds only ADMIN
     * besides. A null role is never held.
     */
    public boolean hasRole(GroupChatRole role) {
        return role == GroupChatRole.PARTICIPANT || hasAffiliation(Affiliation.OWNER) && role != null
                || hasAffiliation(Affiliation.ADMIN) && role == GroupChatRole.ADMIN;
    }

    public boolean isOwner() {
        return hasAffiliation(Affiliation.OWNER);
    }
}
