/*
 * Bridges "<module name>/fetch" to TerraHttpModule.fetch. The call's arguments are parsed into an
 * HttpRequest and wrapped in a Payload, and the module, started on first use, answers through a
 * ResultWrapper carrying a map. Any other name throws or returns a channel error, depending on
 * KyivManager.isNativeDisabled().
 */
package sg.bigo.mobile.android.flutter.terra.module;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import sg.bigo.kyiv.KyivManager;
import sg.bigo.kyiv.KyivPlugin;
import sg.bigo.kyiv.bridge.MethodHandler;
import sg.bigo.mobile.android.flutter.terra.ModuleBase;
import sg.bigo.mobile.android.flutter.terra.Payload;
import sg.bigo.mobile.android.flutter.terra.ResultWrapper;

public class TerraHttpModuleDelegate implements MethodHandler {

    private final TerraHttpModule module;
    /**
     * Set after start() returns; a start that fails leaves it false so the next call retries.
     */
    private boolean initialized = false;

    public TerraHttpModuleDelegate(ModuleBase module) {
        this.module = (TerraHttpModule) module;
    }

    // Starts the module once, before its first call
    public void initModule() {
        if (initialized) {
           return;
        }
        module.start();
        initialized = true;
    }

    @Override
    public void handle(final MethodCall call, final MethodChannel.Result result) {
            if ((module.getModuleName() + "/fetch").equals(call.method)) {
                HttpRequest entity = new HttpRequest();
                // Arguments are converted into a HttpRequest before initModule(). If conversion
                // throws, the module is not started by this call.
                entity.fromMap(call.arguments);
                Payload payload = new Payload<HttpRequest>(entity, call.method);
                initModule();
                module.fetch(payload, new ResultWrapper<Map<String, Object>>(result));
                return ;
            }
        // An unmatched name throws when native is disabled; otherwise it gets error code "no reg
        // method <name>" with an empty message.
        if (KyivManager.isNativeDisabled()) {
            throw new RuntimeException("no reg method " + call.method);
        } else {
            result.error("no reg method " + call.method, "", null);
        }
    }

    @Override
    public void register() {
        // The registered name must equal the one tested in handle(), or fetch calls fall through
        // to the error path.
        KyivPlugin.registerHandler(module.getModuleName() + "/fetch", this);
    }
}
