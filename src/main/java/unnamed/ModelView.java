package unnamed;

/**
 * A view of a model: it takes the model's commands and redraws when the model changes.
 */
public interface ModelView {
    void setModel(ViewModel model);

    void refresh();
}
