/*
 * Backs the passphrase step: two text commands store what the view sends into the passphrase and
 * its confirmation, and each store refreshes the attached views. Save acts only when the
 * passphrase is non-empty and equal to the confirmation; it hands the passphrase to
 * ScreenLockSupport, opens the fingerprint lock step and closes this screen. Back turns the lock
 * off instead and opens the disabled-lock screen. attachView must receive a
 * SelectPassphraseLockViewContract, since it casts the view to wire up all four commands.
 */
package unnamed;

import com.tellevel.astrachat.views.setup.SelectPassphraseLockViewContract;

/**
 * The passphrase step: the passphrase typed twice is saved only when both match and are not
 * empty. Back leaves the lock off.
 */
public class SelectPassphraseLockModel extends ViewModel {
    private String passphrase = "";
    private String confirmation = "";

    private final ParameterizedCommand passphraseCommand = new TextCommand(false);
    private final ParameterizedCommand confirmCommand = new TextCommand(true);

    private final Command saveCommand = new Command() {
        @Override
        public boolean canExecute() {
            // Both fields start as "", so save stays off until something is typed; "abc" with
            // confirmation "ab" fails, and two empty fields are equal but still fail.
            return !passphrase.isEmpty() && passphrase.equals(confirmation);
        }

        @Override
        public void execute() {
            // Checked again here, so a call while the fields differ stores nothing and does not
            // navigate.
            if (canExecute()) {
                ((ScreenLockSupport) service(ScreenLockSupport.class)).setPassphrase(passphrase);
                navigate(Actions.OPEN_FINGERPRINT_LOCK);
                close();
            }
        }
    };

    private final Command backCommand = Command.of(() -> {
        ((ScreenLockSupport) service(ScreenLockSupport.class)).disable();
        navigate(Actions.SCREEN_LOCK_DISABLED);
        close();
    });

    @Override
    public void attachView(ModelView view) {
        super.attachView(view);
        SelectPassphraseLockViewContract contract = (SelectPassphraseLockViewContract) view;
        contract.setPassphraseCommand(passphraseCommand);
        contract.setConfirmPassphraseLockCommand(confirmCommand);
        contract.setSavePassphraseLockCommand(saveCommand);
        contract.setBackCommand(backCommand);
    }

    private class TextCommand extends ParameterizedCommand {
        private final boolean confirm;

        TextCommand(boolean confirm) {
            this.confirm = confirm;
        }

        @Override
        public boolean canExecute(ModelBoundObject value) {
            return value != null && value.getValue() instanceof String;
        }

        @Override
        public void execute(ModelBoundObject value) {
            if (confirm) {
                confirmation = (String) value.getValue();
            } else {
                passphrase = (String) value.getValue();
            }
            changed();
        }
    }
}
