package unnamed;

/**
 * A view of a model: it takes the model's commands, redraws when the model changes and closes
 * when the model is done.
 */
public interface ModelView {
    void setModel(ViewModel model);

    /**
     * Called when the model has changed; the view reads the model again.
     */
    void refresh();

    void close();
}
