package sg.bigo.kyiv.bridge;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Method name to handler; registering a name again replaces its handler.
 */
public class MethodRouter {
    private final Map<String, MethodHandler> handlers = new HashMap<>();

    public void register(String name, MethodHandler handler) {
        handlers.put(name, handler);
    }

    /** Returns false, without replying, when no handler is registered for the call's method. */
    public boolean dispatch(MethodCall call, MethodChannel.Result result) {
        MethodHandler handler = handlers.get(call.method);
        if (handler == null) {
            return false;
        }
        handler.handle(call, result);
        return true;
    }
}
