/*
 * Holds a request's scope, action and arguments; only the action and arguments can be read back.
 */
package unnamed;

/**
 * A request for an action, with its arguments.
 */
public class ActionRequest {
    private final RequestScope scope;
    private final Actions action;
    private final Utils.Arguments arguments;

    public ActionRequest(RequestScope scope, Actions action, Utils.Arguments arguments) {
        this.scope = scope;
        this.action = action;
        this.arguments = arguments;
    }

    public Actions getAction() {
        return action;
    }

    public Utils.Arguments getArguments() {
        return arguments;
    }
}
