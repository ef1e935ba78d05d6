/*
 * Registers a phone number as a state machine. Each command is enabled only in the states it
 * lists, network steps move the state forward or into an error state, and every change goes
 * through setState, which calls changed() so the view redraws. Each step that can fail stores
 * itself in retry before it runs, and the retry command runs it again from the error states. Once
 * registration reaches state 16, save adds the account, opens the passphrase screen and closes
 * this model.
 */
package unnamed;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Registration by phone number and SMS code. The states, as StealthSetupViewActivity draws them:
 * 1 cellular data required, 6 phone entry, 7 confirm the number, 8 waiting for the SMS, 9 service
 * unreachable, 10 SMS failed, 11 SMS error (service unreachable), 12 checking the code, 13
 * registering, 15 registration not complete, 16 save.
 */
public class ManggaSetupModel extends ViewModel {
    private final ConnectionHandler connection;
    private final BooleanSupplier connectivity;
    private int state = 6;
    private String countryCode;
    private String countryName;
    private String phoneNumber;
    private String verificationCode;
    private String registeredName;
    /**
     * Set when the service refuses the SMS or cannot be reached; the next successful request
     * clears it.
     */
    private boolean smsLookupFailed;
    /** The step that failed, which retry runs again. */
    private Runnable retry;

    /**
     * Its execute goes to state 7 without checking the current state or canExecute.
     */
    private final Command checkPersistentDataCommand = new Command() {
        /** False for a number that does not look like a phone number; the view asks first. */
        @Override
        public boolean canExecute() {
            int digits = getNumberToVerify().length();
            // Example: country code "62" and number "812 3456 7890" give 2 + 10 = 12 digits,
            // inside 8..15, and the 10 local digits pass the six-digit minimum.
            return !isPhoneNumberIncomplete() && digits >= 8 && digits <= 15;
        }

        @Override
        public void execute() {
            setState(7);
        }
    };

    private final Command requestSmsVerificationCommand = command(this::requestSms, 7, 8);
    /**
     * Back and cancel both return to phone entry; cancel is offered only while waiting for the SMS
     * or checking the code.
     */
    private final Command backCommand = command(() -> setState(6), 1, 7, 8, 9, 10, 11, 12, 15);
    private final Command cancelCommand = command(() -> setState(6), 8, 12);
    /**
     * Enabled only in error states, and the step that enters each of them sets retry first, so
     * retry is set whenever this runs.
     */
    private final Command retryCommand = command(() -> retry.run(), 1, 9, 10, 11, 15);
    /**
     * Passes this model to the picker as the "registration" argument.
     */
    private final Command selectCountryCodeCommand = command(
            () -> navigate(Actions.SELECT_COUNTRY_CODE, new Utils.Arguments().put("registration", this)), 6);
    private final Command detectConnectivityCommand = command(this::detectConnectivity, 6);

    private final Command checkCodeCommand = new Command() {
        @Override
        public boolean canExecute() {
            // Enabled only while waiting for the SMS and once a code has been entered.
            return state == 8 && !Utils.Strings.isEmpty(verificationCode);
        }

        @Override
        public void execute() {
            if (canExecute()) {
                checkCode();
            }
        }
    };

    private final Command saveCommand = command(() -> {
        ((AccountList) service(AccountList.class)).addAccount(new Account(registeredName, false), true);
        navigate(Actions.SELECT_PASSPHRASE_LOCK);
        close();
    }, 16);

    public ManggaSetupModel(ConnectionHandler connection, BooleanSupplier connectivity, CountryCode country) {
        this.connection = connection;
        this.connectivity = connectivity;
        this.countryCode = country.code;
        this.countryName = country.name;
    }

    /** A command that runs in the given states only. */
    private Command command(final Runnable action, final int... states) {
        // The state is read at each call, not when the command is built, so one command turns on
        // and off as the state moves; built with 7 and 8, it runs only while the state is 7 or 8.
        return new Command() {
            @Override
            public boolean canExecute() {
                for (int s : states) {
                    if (s == state) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void execute() {
                if (canExecute()) {
                    action.run();
                }
            }
        };
    }

    private void setState(int state) {
        this.state = state;
        changed();
    }

    private void detectConnectivity() {
        // Without connectivity it goes to state 1 with retry pointing back here; with connectivity
        // it leaves state 1 for phone entry and leaves every other state alone.
        if (!connectivity.getAsBoolean()) {
            retry = this::detectConnectivity;
            setState(1);
        } else if (state == 1) {
            setState(6);
        }
    }

    private void requestSms() {
        retry = this::requestSms;
        try {
            // False from the service leads to state 10 and an IOException to 11; both set
            // smsLookupFailed, and success clears it.
            boolean sent = connection.requestSmsCode(getNumberToVerify());
            smsLookupFailed = !sent;
            setState(sent ? 8 : 10);
        } catch (IOException e) {
            smsLookupFailed = true;
            setState(11);
        }
    }

    /** A wrong code returns to waiting for the SMS. */
    private void checkCode() {
        retry = this::checkCode;
        // State 12 is shown before the blocking check; a rejected code returns to 8 so another can
        // be typed, and an unreachable service leads to 9.
        setState(12);
        try {
            if (connection.checkCode(getNumberToVerify(), verificationCode)) {
                register();
            } else {
                setState(8);
            }
        } catch (IOException e) {
            setState(9);
        }
    }

    private void register() {
        retry = this::register;
        setState(13);
        try {
            registeredName = connection.register(getNumberToVerify());
            // A null name means the service did not finish (15); any name enables save (16).
            setState(registeredName == null ? 15 : 16);
        } catch (IOException e) {
            setState(9);
        }
    }

    public int getState() {
        return state;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Unlike selectCountry, leaves the country name unchanged and does not call changed().
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    /** The picker's choice. */
    public void selectCountry(CountryCode country) {
        countryCode = country.code;
        countryName = country.name;
        changed();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public boolean isPhoneNumberIncomplete() {
        // Non-digits are ignored, so "12-34 5" counts as five digits and is still incomplete.
        return digits(countryCode).isEmpty() || digits(phoneNumber).length() < 6;
    }

    /** The number in international form without the plus: country code, then the number. */
    public String getNumberToVerify() {
        // Example: country code "+62" and number "0812-345" give "620812345"; a leading zero in
        // the number is kept.
        return digits(countryCode) + digits(phoneNumber);
    }

    public String getFullPhoneNumber() {
        return "+" + getNumberToVerify();
    }

    public boolean isSmsLookupFailed() {
        return smsLookupFailed;
    }

    private static String digits(String text) {
        // Removes every non-digit; null becomes "" so length checks also work when nothing was
        // entered.
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    @Override
    public void attachView(ModelView view) {
        super.attachView(view);
        // The view must implement ManggaSetupView, or the cast fails; it receives all nine
        // commands here, and their enabled state follows the model's state, not the moment of
        // attach.
        ManggaSetupView setupView = (ManggaSetupView) view;
        setupView.setCancelCommand(cancelCommand);
        setupView.setRetryCommand(retryCommand);
        setupView.setBackCommand(backCommand);
        setupView.setSaveCommand(saveCommand);
        setupView.setRequestSmsVerificationCommand(requestSmsVerificationCommand);
        setupView.setCheckCodeCommand(checkCodeCommand);
        setupView.setSelectCountryCodeCommand(selectCountryCodeCommand);
        setupView.setCheckPersistentDataCommand(checkPersistentDataCommand);
        setupView.setDetectHasSufficientConnectivityCommand(detectConnectivityCommand);
    }
}
