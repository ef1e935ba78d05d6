/*
 * Maps each action to one handler; dispatch looks up the request's action and runs its handler, or
 * only logs when none is registered.
 */
package unnamed;

import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the code registered for each action. Screens open one another through it.
 */
public class Navigator {
    public interface Handler {
        void handle(ActionRequest request);
    }

    private final Map<Actions, Handler> handlers = new EnumMap<Actions, Handler>(Actions.class);

    public void register(Actions action, Handler handler) {
        // Registering an action again replaces its earlier handler.
        handlers.put(action, handler);
    }

    public void dispatch(ActionRequest request) {
        Handler handler = handlers.get(request.getAction());
        if (handler == null) {
            AppLog.log("Navigator: nothing answers " + request.getAction());
        } else {
            handler.handle(request);
        }
    }
}
