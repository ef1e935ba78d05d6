package unnamed;

/**
 * A command that takes an argument.
 */
public abstract class ArgumentCommand extends ParameterizedCommand {
}
