/*
 * Bridges one Flutter method-channel call to a TerraApmModule. register() binds the module name
 * plus "/getNativeBootStat" to this handler. handle() builds an ApmStat from a matching call's
 * arguments, wraps it in a Payload tagged with the method name, starts the module lazily on the
 * first such call, and passes the payload and a wrapped result to the module. Any other method
 * name is answered with a channel error, or thrown as a RuntimeException when KyivManager reports
 * native disabled.
 */
package sg.bigo.mobile.android.flutter.terra.module.apm;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import sg.bigo.kyiv.KyivManager;
import sg.bigo.kyiv.KyivPlugin;
import sg.bigo.kyiv.bridge.MethodHandler;
import sg.bigo.mobile.android.flutter.terra.ModuleBase;
import sg.bigo.mobile.android.flutter.terra.Payload;
import sg.bigo.mobile.android.flutter.terra.ResultWrapper;

public class TerraApmModuleDelegate implements MethodHandler {
    /**
     * Guards initialize() so module.start() runs at most once for this delegate, on the first
     * matching call.
     */
    private boolean initialized = false;
    private final TerraApmModule module;

    public TerraApmModuleDelegate(ModuleBase module) {
        // The cast requires a TerraApmModule; passing any other ModuleBase fails here with
        // ClassCastException.
        this.module = (TerraApmModule) module;
    }

    public void initialize() {
        if (this.initialized) {
            return;
        }
        this.module.start();
        this.initialized = true;
    }

    @Override // sg.bigo.kyiv.bridge.MethodHandler
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        if ((this.module.getModuleName() + "/getNativeBootStat").equals(methodCall.method)) {
            ApmStat nativeBootStat = new ApmStat();
            nativeBootStat.fromMap(methodCall.arguments);
            Payload<ApmStat> payload = new Payload<>(nativeBootStat, methodCall.method);
            // The module is started just before the first call is handed to it, not when the
            // handler is registered.
            initialize();
            this.module.handleCall(payload, new ResultWrapper<Map<String, String>>(result));
        } else if (KyivManager.isNativeDisabled()) {
            // With native disabled, an unknown method is a hard failure instead of an error reply
            // on the channel.
            throw new RuntimeException("no reg method " + methodCall.method);
        } else {
            result.error("no reg method " + methodCall.method, "", null);
        }
    }

    @Override // sg.bigo.kyiv.bridge.MethodHandler
    public void register() {
        // The registered name must match the one compared in handle(), or calls would reach the
        // error branch.
        KyivPlugin.registerHandler(this.module.getModuleName() + "/getNativeBootStat", this);
    }
}
