package unnamed;

/**
 * A message in a conversation, with its content; a message may carry a file.
 */
public class ChatMessage {
    /** What a message says. */
    public static class Content {
        private final String text;

        Content(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final long id;
    private final boolean outgoing;
    private Content content;
    private final long burnTime;
    private final FileTransfer transfer;

    /**
     * The transfer may be null, as for every GroupChatEvent.
     */
    ChatMessage(long id, boolean outgoing, String text, long burnTime, FileTransfer transfer) {
        this.id = id;
        this.outgoing = outgoing;
        this.content = new Content(text);
        this.burnTime = burnTime;
        this.transfer = transfer;
    }

    public long getId() {
        return id;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public Content getContent() {
        return content;
    }

    /**
     * Content never changes, so a Content read before this call keeps the old text; only later
     * getContent() calls see the new one.
     */
    void setText(String text) {
        content = new Content(text);
    }

    /** Seconds after which the message is deleted; 0 keeps it. */
    public long getBurnTime() {
        return burnTime;
    }

    public FileTransfer getTransfer() {
        return transfer;
    }
}
