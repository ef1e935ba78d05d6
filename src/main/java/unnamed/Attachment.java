package unnamed;

/**
 * A file attached to a message.
 */
public class Attachment {
}
