/*
 * Serves a single name, "<module name>/getLocale", by passing the raw arguments to
 * TerraDeviceModule.getDeviceInfo, which answers with a string map. The module is started on first
 * use, and any other name ends in a throw or a channel error.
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

public class TerraDeviceModuleDelegate implements MethodHandler {

    private final TerraDeviceModule module;
    /**
     * Flips to true only once start() completes without throwing.
     */
    private boolean initialized = false;

    public TerraDeviceModuleDelegate(ModuleBase module) {
        this.module = (TerraDeviceModule) module;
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
            if ((module.getModuleName() + "/getLocale").equals(call.method)) {
                Payload payload = new Payload<>(call.arguments, call.method);
                initModule();
                module.getDeviceInfo(payload, new ResultWrapper<Map<String, String>>(result));
                return ;
            }
        // With native disabled, an unmatched name throws; otherwise the caller gets error code "no
        // reg method <name>".
        if (KyivManager.isNativeDisabled()) {
            throw new RuntimeException("no reg method " + call.method);
        } else {
            result.error("no reg method " + call.method, "", null);
        }
    }

    @Override
    public void register() {
        // Only this one name is registered, matching the single branch in handle().
        KyivPlugin.registerHandler(module.getModuleName() + "/getLocale", this);
    }
}
