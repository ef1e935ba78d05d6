package unnamed;

/**
 * An action that takes an argument from the view.
 */
public abstract class ParameterizedCommand {
    private Runnable onUpdate;

    /** Who shows the command, to read it again on update(). */
    public void setOnUpdate(Runnable onUpdate) {
        this.onUpdate = onUpdate;
    }

    /**
     * Does nothing until a view registers through setOnUpdate; call it whenever canExecute's
     * answer may have changed.
     */
    public void update() {
        if (onUpdate != null) {
            onUpdate.run();
        }
    }

    public abstract boolean canExecute(ModelBoundObject value);

    public abstract void execute(ModelBoundObject value);
}
