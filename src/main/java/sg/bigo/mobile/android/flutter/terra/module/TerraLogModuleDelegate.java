/*
 * Forwards five log-level names, "<module name>/d", "/e", "/v", "/w" and "/i", to TerraLogModule's
 * debug, error, verbose, warn and info. Each branch parses the arguments into a LogInfo, wraps it
 * in a Payload with the method name, starts the module on first use and passes a ResultWrapper
 * around the channel result. Any other name throws or gets a channel error, depending on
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

public class TerraLogModuleDelegate implements MethodHandler {

    private final TerraLogModule module;
    /**
     * Becomes true only after start() returns without throwing, so failed starts are retried.
     */
    private boolean initialized = false;

    public TerraLogModuleDelegate(ModuleBase module) {
        // The cast makes a wrong ModuleBase type fail here with ClassCastException rather than on
        // the first log call.
        this.module = (TerraLogModule) module;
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
            if ((module.getModuleName() + "/d").equals(call.method)) {
                // Every level builds its own LogInfo from the raw arguments before the module is
                // started.
                LogInfo entity = new LogInfo();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<LogInfo>(entity, call.method);
                initModule();
                module.debug(payload, new ResultWrapper(result));
                return ;
            }

            // "/e" calls module.error, the log level, not a channel error.
            if ((module.getModuleName() + "/e").equals(call.method)) {
                LogInfo entity = new LogInfo();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<LogInfo>(entity, call.method);
                initModule();
                module.error(payload, new ResultWrapper(result));
                return ;
            }

            if ((module.getModuleName() + "/v").equals(call.method)) {
                LogInfo entity = new LogInfo();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<LogInfo>(entity, call.method);
                initModule();
                // Only verbose uses the diamond form, so its wrapper's type follows the verbose
                // parameter; the other levels pass a raw ResultWrapper.
                module.verbose(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/w").equals(call.method)) {
                LogInfo entity = new LogInfo();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<LogInfo>(entity, call.method);
                initModule();
                module.warn(payload, new ResultWrapper(result));
                return ;
            }

            if ((module.getModuleName() + "/i").equals(call.method)) {
                LogInfo entity = new LogInfo();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<LogInfo>(entity, call.method);
                initModule();
                module.info(payload, new ResultWrapper(result));
                return ;
            }
        // Only names outside the five levels reach here; with native disabled the call throws,
        // otherwise the error code is "no reg method <name>".
        if (KyivManager.isNativeDisabled()) {
            throw new RuntimeException("no reg method " + call.method);
        } else {
            result.error("no reg method " + call.method, "", null);
        }
    }

    @Override
    public void register() {
        // handle() selects a branch by exact string equality, so each name registered here must
        // match its branch exactly.
        KyivPlugin.registerHandler(module.getModuleName() + "/d", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/e", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/v", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/w", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/i", this);
    }
}
