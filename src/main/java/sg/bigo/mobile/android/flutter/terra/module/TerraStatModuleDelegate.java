/*
 * Routes seven statistics names to TerraStatModule. register() binds each "<module name>/<op>" to
 * this handler through KyivPlugin. handle() matches call.method and builds a Payload from either a
 * parsed EventInfo or the raw arguments. It then starts the module on first use and passes a
 * ResultWrapper around the channel result. Unknown names throw or get a channel error, depending
 * on KyivManager.isNativeDisabled().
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

/**
 * Dispatches seven stat names. Only the two event-report methods parse typed EventInfo; the
 * others get raw arguments.
 */
public class TerraStatModuleDelegate implements MethodHandler {

    private final TerraStatModule module;
    /**
     * True only after start() returns, so a start that throws is tried again on the next call.
     */
    private boolean initialized = false;

    public TerraStatModuleDelegate(ModuleBase module) {
        // Casting here makes a wrong ModuleBase type fail at construction with ClassCastException.
        this.module = (TerraStatModule) module;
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
            if ((module.getModuleName() + "/reportRegEvent").equals(call.method)) {
                // The raw arguments go into the Payload unparsed; the diamond infers Object, the
                // declared type of call.arguments.
                Payload payload = new Payload<>(call.arguments, call.method);
                initModule();
                module.reportRegEvent(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/reportLoginEvent").equals(call.method)) {
                Payload payload = new Payload<>(call.arguments, call.method);
                initModule();
                // reportLoginEvent gets a raw ResultWrapper, unlike the diamond form used for
                // reportRegEvent.
                module.reportLoginEvent(payload, new ResultWrapper(result));
                return ;
            }

            if ((module.getModuleName() + "/reportEventDefer").equals(call.method)) {
                // The deferred and immediate report branches both build the same EventInfo
                // type from the arguments.
                EventInfo entity = new EventInfo();
                // If fromMap throws, the call ends there and the module is not started by it.
                entity.fromMap(call.arguments);
                Payload payload = new Payload<EventInfo>(entity, call.method);
                initModule();
                module.reportEventDefer(payload, new ResultWrapper(result));
                return ;
            }

            if ((module.getModuleName() + "/reportEventImmediately").equals(call.method)) {
                EventInfo entity = new EventInfo();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<EventInfo>(entity, call.method);
                initModule();
                module.reportEventImmediately(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/exitPage").equals(call.method)) {
                Payload payload = new Payload<>(call.arguments, call.method);
                initModule();
                module.exitPage(payload, new ResultWrapper(result));
                return ;
            }

            if ((module.getModuleName() + "/enterPage").equals(call.method)) {
                // Only enterPage casts the arguments to Map. A non-map argument throws
                // ClassCastException before initModule(), while null passes through the cast.
                Payload payload = new Payload<Map>((Map)call.arguments , call.method);
                initModule();
                module.enterPage(payload, new ResultWrapper(result));
                return ;
            }

            if ((module.getModuleName() + "/setExtraInfo").equals(call.method)) {
                Payload payload = new Payload<>(call.arguments, call.method);
                initModule();
                module.setExtraInfo(payload, new ResultWrapper<>(result));
                return ;
            }
        // Reached only for names that none of the seven branches matched; native-disabled mode
        // throws, otherwise error code "no reg method <name>" is returned with an empty message.
        if (KyivManager.isNativeDisabled()) {
            throw new RuntimeException("no reg method " + call.method);
        } else {
            result.error("no reg method " + call.method, "", null);
        }
    }

    @Override
    public void register() {
        // Each registered name needs a matching branch in handle(); a name registered without one
        // reaches the unmatched fallback.
        KyivPlugin.registerHandler(module.getModuleName() + "/reportRegEvent", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/reportLoginEvent", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/reportEventDefer", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/reportEventImmediately", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/exitPage", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/enterPage", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/setExtraInfo", this);
    }
}
