package unnamed;

import java.util.Vector;

/**
 * The country-code picker: the chosen country goes to registration, and either choice returns to
 * it.
 */
public class SelectCountryCodeModel extends ViewModel {
    private final Vector<CountryCode> countryCodes;
    private final ManggaSetupModel registration;

    private final ArgumentCommand selectCommand = new ArgumentCommand() {
        @Override
        public boolean canExecute(ModelBoundObject value) {
            // Only a choice that matches a country's string can run, so when execute follows
            // canExecute, find returns a country.
            return find(value.getValue()) != null;
        }

        @Override
        public void execute(ModelBoundObject value) {
            registration.selectCountry(find(value.getValue()));
            // Closes after handing the country to registration. Cancel closes without choosing
            // one.
            close();
        }
    };

    private final Command cancelCommand = Command.of(this::close);

    public SelectCountryCodeModel(Vector<CountryCode> countryCodes, ManggaSetupModel registration) {
        this.countryCodes = countryCodes;
        this.registration = registration;
    }

    public Vector<CountryCode> getCountryCodes() {
        return countryCodes;
    }

    /**
     * The list shows each country as its string, so a choice comes back as that string.
     */
    private CountryCode find(Object choice) {
        for (CountryCode countryCode : countryCodes) {
            // The first match wins when two countries share a string. A null choice matches no
            // country.
            if (countryCode.toString().equals(choice)) {
                return countryCode;
            }
        }
        return null;
    }

    @Override
    public void attachView(ModelView view) {
        super.attachView(view);
        ((CountryCodeSelectionView) view).setSelectCountryCodeCommand(selectCommand);
        ((CountryCodeSelectionView) view).setCancelCommand(cancelCommand);
    }
}
