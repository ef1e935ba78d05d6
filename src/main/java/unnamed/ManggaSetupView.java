/*
 * Contract between the registration model and its screen: setModel forwards to bind, and when the
 * view is attached the model hands over one command per user action through these setters.
 */
package unnamed;

/**
 * The view of registration: it takes the registration model and its commands.
 */
public interface ManggaSetupView extends ModelView {
    void bind(ViewModel model);

    @Override
    default void setModel(ViewModel model) {
        bind(model);
    }

    /**
     * Each command's canExecute depends on the model's current registration state.
     */
    void setCancelCommand(Command cancelCommand);

    void setRetryCommand(Command retryCommand);

    void setBackCommand(Command backCommand);

    void setSaveCommand(Command saveCommand);

    void setRequestSmsVerificationCommand(Command requestSmsVerificationCommand);

    void setCheckCodeCommand(Command checkCodeCommand);

    void setSelectCountryCodeCommand(Command selectCountryCodeCommand);

    void setCheckPersistentDataCommand(Command checkPersistentDataCommand);

    void setDetectHasSufficientConnectivityCommand(Command detectHasSufficientConnectivityCommand);
}
