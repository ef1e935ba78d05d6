/*
 * View side of the country-code picker: setModel forwards to bind, and the model hands over the
 * select and cancel commands.
 */
package unnamed;

/**
 * The view of the country-code picker.
 */
public interface CountryCodeSelectionView extends ModelView {
    void bind(ViewModel model);

    @Override
    default void setModel(ViewModel model) {
        bind(model);
    }

    void setSelectCountryCodeCommand(ArgumentCommand selectCountryCodeCommand);

    void setCancelCommand(Command cancelCommand);
}
