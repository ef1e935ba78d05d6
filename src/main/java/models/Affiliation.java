package models;

/**
 * What a participant is to a group chat room.
 */
public enum Affiliation {
    /**
     * Code that stores ordinal() depends on this order.
     */
    OWNER,
    ADMIN,
    MEMBER
}
