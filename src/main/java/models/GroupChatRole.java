package models;

/**
 * What a participant may do in a group chat.
 */
public enum GroupChatRole {
    ADMIN,
    MODERATOR,
    /**
     * A member who is neither owner nor admin holds only this role.
     */
    PARTICIPANT
}
