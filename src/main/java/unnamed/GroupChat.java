package unnamed;

/**
 * A group chat, written to as one contact.
 */
public class GroupChat extends Contact {
    public GroupChat(String name) {
        super(null, null, name);
    }
}
