package unnamed;

/**
 * An action that takes an argument from the view.
 */
public abstract class ParameterizedCommand {
    public abstract boolean canExecute(ModelBoundObject value);

    public abstract void execute(ModelBoundObject value);
}
