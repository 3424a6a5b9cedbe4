/*
 * Routes four app-info method names, each prefixed with the module's name, to TerraAppInfoModule.
 * register() binds every name to this handler through KyivPlugin. handle() matches call.method,
 * wraps the raw arguments in a Payload, starts the module on first use and passes a ResultWrapper
 * around the channel result. An unmatched name either throws or gets a channel error, depending on
 * KyivManager.isNativeDisabled().
 */
package sg.bigo.mobile.android.flutter.terra.module;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import sg.bigo.kyiv.KyivManager;
import sg.bigo.kyiv.KyivPlugin;
import sg.bigo.kyiv.bridge.MethodHandler;
import sg.bigo.mobile.android.flutter.terra.ModuleBase;
import sg.bigo.mobile.android.flutter.terra.Payload;
import sg.bigo.mobile.android.flutter.terra.ResultWrapper;

public class TerraAppInfoModuleDelegate implements MethodHandler {

    private final TerraAppInfoModule module;
    /**
     * Set only after start() returns, so a start() that throws is retried on the next call.
     */
    private boolean initialized = false;

    public TerraAppInfoModuleDelegate(ModuleBase module) {
        this.module = (TerraAppInfoModule) module;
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
            if ((module.getModuleName() + "/appVersion").equals(call.method)) {
                Payload payload = new Payload<>(call.arguments, call.method);
                initModule();
                module.getAppVersion(payload, new ResultWrapper<>(result));
                return ;
            }

            // appBuildVersionCode is answered by module.getVersionName, with a String result
            // wrapper.
            if ((module.getModuleName() + "/appBuildVersionCode").equals(call.method)) {
                Payload payload = new Payload<>(call.arguments, call.method);
                initModule();
                module.getVersionName(payload, new ResultWrapper<String>(result));
                return ;
            }

            // appName is answered by module.getPackageName.
            if ((module.getModuleName() + "/appName").equals(call.method)) {
                Payload payload = new Payload<>(call.arguments, call.method);
                initModule();
                module.getPackageName(payload, new ResultWrapper<String>(result));
                return ;
            }

            if ((module.getModuleName() + "/appBuildMode").equals(call.method)) {
                Payload payload = new Payload<>(call.arguments, call.method);
                initModule();
                module.getBuildMode(payload, new ResultWrapper<Integer>(result));
                return ;
            }

        // Reached for a name this delegate did not match; with native disabled, the call throws
        // instead of answering.
        if (KyivManager.isNativeDisabled()) {
            throw new RuntimeException("no reg method " + call.method);
        } else {
            // Reports through the channel with the error code "no reg method <name>", an empty
            // message and null details.
            result.error("no reg method " + call.method, "", null);
        }
    }

    @Override
    public void register() {
        KyivPlugin.registerHandler(module.getModuleName() + "/appVersion", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/appBuildVersionCode", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/appName", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/appBuildMode", this);
    }
}
