package unnamed;

/**
 * A value that a view hands to a command.
 */
public interface ModelBoundObject {
    /**
     * This is what the command receives as its argument.
     */
    Object getValue();
}
