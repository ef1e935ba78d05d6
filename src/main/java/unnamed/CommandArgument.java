package unnamed;

/**
 * The argument a view passes to a parameterized command.
 */
public interface CommandArgument extends ModelBoundObject {
}
