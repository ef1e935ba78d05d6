package unnamed;

import java.util.Set;

import models.GroupChatRole;
import xmpp.Jid;

/**
 * A group chat, written to as one contact: its room on the server, its name, and the user's roles
 * in it.
 */
public class GroupChat extends Contact {
    private final String server;
    private final Set<GroupChatRole> roles;

    public GroupChat(Account account, String room, String name, String server, Set<GroupChatRole> roles) {
        // Without a room the jid is null, which makes Contact.equals compare by identity.
        super(account, room == null ? null : new Jid(room + "@" + server), name);
        this.server = server;
        this.roles = roles;
    }

    public String getServer() {
        return server;
    }

    public boolean hasRole(GroupChatRole role) {
        return roles.contains(role);
    }
}
