package sg.bigo.kyiv.bridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Serves the "kyiv" channel methods that register() names through KyivPlugin.registerHandler.
 */
public interface MethodHandler {
    void handle(MethodCall call, MethodChannel.Result result);

    void register();
}
