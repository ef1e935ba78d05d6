package unnamed;

/**
 * An action that a model hands to its view.
 */
public abstract class Command {
    private Runnable onUpdate;

    /** Who shows the command, to read it again on update(). */
    public void setOnUpdate(Runnable onUpdate) {
        // Only one listener is kept, and a second call replaces the first.
        this.onUpdate = onUpdate;
    }

    /**
     * Does nothing until a view has called setOnUpdate.
     */
    public void update() {
        if (onUpdate != null) {
            onUpdate.run();
        }
    }

    public abstract boolean canExecute();

    public abstract void execute();

    /**
     * By default this is the same test as canExecute.
     */
    public boolean isEnabled() {
        return canExecute();
    }

    /** A command that can always run the action. */
    public static Command of(final Runnable action) {
        return new Command() {
            @Override
            public boolean canExecute() {
                return true;
            }

            @Override
            public void execute() {
                action.run();
            }
        };
    }
}
