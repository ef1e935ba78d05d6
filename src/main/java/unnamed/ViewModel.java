package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of a screen. A change refreshes the attached views.
 */
public class ViewModel {
    private final List<ModelView> views = new CopyOnWriteArrayList<ModelView>();

    public void attachView(ModelView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    protected void changed() {
        for (ModelView view : views) {
            view.refresh();
        }
    }

    /**
     * Closes the screens of this model.
     */
    protected void close() {
        for (ModelView view : views) {
            view.close();
        }
    }

    protected static Object service(Class<?> type) {
        try {
            return ServiceLocator.get(type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens another screen through the navigator.
     */
    protected static void navigate(Actions action, Utils.Arguments arguments) {
        ((Navigator) service(Navigator.class)).dispatch(new ActionRequest(RequestScope.DEFAULT, action, arguments));
    }

    protected static void navigate(Actions action) {
        navigate(action, new Utils.Arguments());
    }

    /**
     * A command that leaves this screen for another.
     */
    protected Command navigation(final Actions action) {
        return Command.of(() -> {
            navigate(action);
            close();
        });
    }
}
