package unnamed;

import com.tellevel.astrachat.views.setup.DisabledScreenLockViewContract;

/**
 * The notice that the screen lock is off. Back ends the setup.
 */
public class DisabledScreenLockModel extends ViewModel {
    /**
     * Back opens the roster.
     */
    private final Command backCommand = navigation(Actions.SHOW_ROSTER);

    @Override
    public void attachView(ModelView view) {
        // The view must implement DisabledScreenLockViewContract, or the cast throws.
        super.attachView(view);
        ((DisabledScreenLockViewContract) view).setBackCommand(backCommand);
    }
}
