/*
 * Conversations are lists keyed by contact number, each access guarded by the object's lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's messages, by contact number.
 */
public class ChatHistory {
    private final Map<String, List<ChatMessage>> conversations = new HashMap<String, List<ChatMessage>>();

    public synchronized List<ChatMessage> getMessages(String number) {
        // Returns a copy, so callers can read it while messages are added or removed; an unknown
        // number gives an empty list.
        return new ArrayList<ChatMessage>(conversations.getOrDefault(number, new ArrayList<ChatMessage>()));
    }

    synchronized void add(String number, ChatMessage message) {
        conversations.computeIfAbsent(number, key -> new ArrayList<ChatMessage>()).add(message);
    }

    synchronized void remove(String number, ChatMessage message) {
        // An unknown number removes from a throwaway empty list, so nothing happens.
        conversations.getOrDefault(number, new ArrayList<ChatMessage>()).remove(message);
    }

    synchronized ChatMessage find(String number, long id) {
        for (ChatMessage message : conversations.getOrDefault(number, new ArrayList<ChatMessage>())) {
            // Linear search by id; null when no message matches.
            if (message.getId() == id) {
                return message;
            }
        }
        return null;
    }
}
