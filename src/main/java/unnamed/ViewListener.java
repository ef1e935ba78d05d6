package unnamed;

/**
 * Hears what the user does in a view.
 */
public interface ViewListener {
    /**
     * Receives the view's text after the user changes it.
     */
    void onTextChanged(String value);
}
