package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The state of a screen. A change refreshes the attached views.
 */
public class ViewModel {
    /**
     * Copy-on-write, so a view can attach while a refresh or close is looping over the list.
     */
    private final List<ModelView> views = new CopyOnWriteArrayList<ModelView>();

    public void attachView(ModelView view) {
        // Attaching the same view twice keeps one entry, so it refreshes once per change.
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
            // Reflection failures become unchecked, so callers need no throws clause. A type
            // without a public no-argument constructor fails here at run time.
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
        // With no arguments an empty set is sent, not null.
        navigate(action, new Utils.Arguments());
    }

    /** A command that takes an argument of the type given, where it is allowed. */
    protected static <T> ParameterCommand argument(final Class<T> type, final Predicate<T> allowed,
            final Consumer<T> action) {
        return new ParameterCommand() {
            @Override
            public boolean canExecute(ModelBoundObject value) {
                // The type is checked before the predicate, so the predicate never sees null or a
                // value of another type.
                return type.isInstance(value.getValue()) && allowed.test(type.cast(value.getValue()));
            }

            @Override
            public void execute(ModelBoundObject value) {
                // A value that is not allowed is ignored without an error.
                if (canExecute(value)) {
                    action.accept(type.cast(value.getValue()));
                }
            }
        };
    }

    protected static <T> ParameterCommand argument(Class<T> type, Consumer<T> action) {
        return argument(type, value -> true, action);
    }

    /**
     * A command that leaves this screen for another.
     */
    protected Command navigation(final Actions action) {
        return Command.of(() -> {
            // The next screen is opened before this one closes.
            navigate(action);
            close();
        });
    }
}
