package unnamed;

/**
 * A command that takes an argument.
 */
public abstract class ParameterCommand extends ParameterizedCommand {
}
