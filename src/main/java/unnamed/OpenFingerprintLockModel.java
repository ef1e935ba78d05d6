package unnamed;

import com.tellevel.astrachat.views.setup.OpenFingerprintLockViewContract;

/**
 * The fingerprint step: next turns on fingerprint unlock where the device has an enrolled sensor
 * and ends the setup; back returns to the passphrase step.
 */
public class OpenFingerprintLockModel extends ViewModel {
    /**
     * Next always shows the roster and closes this step; enableFingerprint does nothing without an
     * enrolled sensor, so setup can end without fingerprint unlock.
     */
    private final Command nextCommand = Command.of(() -> {
        ((ScreenLockSupport) service(ScreenLockSupport.class)).enableFingerprint();
        navigate(Actions.SHOW_ROSTER);
        close();
    });

    private final Command backCommand = navigation(Actions.SELECT_PASSPHRASE_LOCK);

    public boolean isFingerprintAvailable() {
        return ((ScreenLockSupport) service(ScreenLockSupport.class)).isFingerprintAvailable();
    }

    @Override
    public void attachView(ModelView view) {
        super.attachView(view);
        ((OpenFingerprintLockViewContract) view).setNextCommand(nextCommand);
        ((OpenFingerprintLockViewContract) view).setBackCommand(backCommand);
    }
}
