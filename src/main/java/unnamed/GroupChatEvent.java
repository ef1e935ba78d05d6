package unnamed;

/**
 * Something that happened in a group chat, shown in its timeline. The predicates: 0 name changed,
 * 1 you left, 2 destroyed, 3 invited you, 4 left, 5 joined, 6 you created, 7 you rejoined, 8 plain
 * text.
 */
public class GroupChatEvent extends ChatMessage {
    /** The event's text and id. */
    public static class Body {
        private final String id;
        private final String text;

        Body(String id, String text) {
            this.id = id;
            this.text = text;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    private final int predicate;
    private final String senderName;
    private final Object sender;

    GroupChatEvent(long id, int predicate, String subject, String senderName, Object sender) {
        // An event is never outgoing, has no burn time and no file. Its subject becomes the
        // content text.
        super(id, false, subject, 0, null);
        this.predicate = predicate;
        this.senderName = senderName;
        this.sender = sender;
    }

    public int getPredicate() {
        return predicate;
    }

    public String getSubject() {
        // The same text the Content holds; setText on the message changes it.
        return getContent().getText();
    }

    public String getSenderName() {
        return senderName;
    }

    /** The participant who did it, or null. */
    public Object getSender() {
        return sender;
    }

    public Body getBody() {
        // The id is the message id as decimal text, 42 giving "42". A new Body is made on each
        // call.
        return new Body(String.valueOf(getId()), getContent().getText());
    }
}
