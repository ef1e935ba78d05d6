package unnamed;

/**
 * An action that a model hands to its view.
 */
public abstract class Command {
    public abstract boolean canExecute();

    public abstract void execute();

    public boolean isEnabled() {
        return canExecute();
    }
}
