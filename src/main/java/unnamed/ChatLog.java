package unnamed;

/**
 * The account's conversations.
 */
public class ChatLog {
    private final ChatHistory history = new ChatHistory();

    public ChatHistory getHistory() {
        return history;
    }
}
