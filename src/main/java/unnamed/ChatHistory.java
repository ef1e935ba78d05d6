package unnamed;

/**
 * The account's message history.
 */
public class ChatHistory {
}
