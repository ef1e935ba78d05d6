/*
 * Each controller registers under a rising id in a shared static map, and a view looks it up with
 * find and calls start. The view then calls pause, resume and stop as it goes, and stop drops the
 * entry.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a screen: makes its view model, binds the commands to the view and follows the view's
 * life. A controller waits under an id until its view starts it.
 */
public abstract class BaseController {
    private static final Map<Integer, BaseController> controllers = new HashMap<Integer, BaseController>();
    private static int lastId;

    protected Object boundView;
    protected ViewModel boundModel;
    protected Navigator navigator;
    private int id;

    protected abstract ViewModel createViewModel();

    protected abstract void bindCommands();

    protected abstract Class getViewClass();

    protected void onStart() {
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onStop() {
    }

    public synchronized int register() {
        synchronized (controllers) {
            // Ids start at 1 and are not reused within the process.
            id = ++lastId;
            controllers.put(id, this);
        }
        return id;
    }

    public static BaseController find(int id) {
        synchronized (controllers) {
            return controllers.get(id);
        }
    }

    public void start(Object view) {
        // Fails before any state is set when the view has the wrong class.
        if (!getViewClass().isInstance(view)) {
            throw new IllegalArgumentException("view is not a " + getViewClass().getName());
        }
        navigator = (Navigator) ViewModel.service(Navigator.class);
        boundView = view;
        boundModel = createViewModel();
        ((ModelView) view).setModel(boundModel);
        // Runs after the model and view are set, so bindCommands can use boundView and boundModel;
        // refresh comes last so the view draws with its commands bound.
        bindCommands();
        onStart();
        ((ModelView) view).refresh();
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        boundModel.attachView((ModelView) boundView);
        onResume();
    }

    public void stop() {
        onStop();
        boundView = null;
        synchronized (controllers) {
            controllers.remove(id);
        }
    }
}
