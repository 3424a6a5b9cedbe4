package sg.bigo.mobile.android.flutter.terra.module;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import sg.bigo.kyiv.KyivManager;
import sg.bigo.kyiv.KyivPlugin;
import sg.bigo.kyiv.bridge.MethodHandler;
import sg.bigo.mobile.android.flutter.terra.ModuleBase;
import sg.bigo.mobile.android.flutter.terra.Payload;
import sg.bigo.mobile.android.flutter.terra.ResultWrapper;

/**
 * Dispatches eleven key-value names. The get methods parse KVGetParams, and put, contains, clear
 * and remove parse KVParams.
 */
public class TerraKVStoreModuleDelegate implements MethodHandler {

    private final TerraKVStoreModule module;
    /**
     * Not synchronized: start() runs exactly once only while handle() is always called from the
     * same thread.
     */
    private boolean initialized = false;

    public TerraKVStoreModuleDelegate(ModuleBase module) {
        this.module = (TerraKVStoreModule) module;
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
            if ((module.getModuleName() + "/getInt").equals(call.method)) {
                // Reads use KVGetParams, a different parameter type from writes; changing a branch
                // means changing both the type and the module method.
                KVGetParams entity = new KVGetParams();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KVGetParams>(entity, call.method);
                initModule();
                module.getInt(payload, new ResultWrapper<Object>(result));
                return ;
            }

            if ((module.getModuleName() + "/contains").equals(call.method)) {
                // KVParams is created as a raw generic type, so the value's type is not checked at
                // compile time.
                KVParams entity = new KVParams<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KVParams>(entity, call.method);
                initModule();
                module.contains(payload, new ResultWrapper<Boolean>(result));
                return ;
            }

            if ((module.getModuleName() + "/putInt").equals(call.method)) {
                KVParams entity = new KVParams<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KVParams>(entity, call.method);
                initModule();
                module.putInt(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/putString").equals(call.method)) {
                KVParams entity = new KVParams<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KVParams>(entity, call.method);
                initModule();
                module.putString(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/clear").equals(call.method)) {
                // clear and remove still convert their arguments through KVParams.fromMap, the
                // same as the put methods.
                KVParams entity = new KVParams<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KVParams>(entity, call.method);
                initModule();
                module.clear(payload, new ResultWrapper(result));
                return ;
            }

            if ((module.getModuleName() + "/putDouble").equals(call.method)) {
                KVParams entity = new KVParams<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KVParams>(entity, call.method);
                initModule();
                module.putDouble(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/getDouble").equals(call.method)) {
                KVGetParams entity = new KVGetParams();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KVGetParams>(entity, call.method);
                initModule();
                module.getDouble(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/putBool").equals(call.method)) {
                KVParams entity = new KVParams<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KVParams>(entity, call.method);
                initModule();
                module.putBool(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/getString").equals(call.method)) {
                KVGetParams entity = new KVGetParams();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KVGetParams>(entity, call.method);
                initModule();
                module.getString(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/getBool").equals(call.method)) {
                KVGetParams entity = new KVGetParams();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KVGetParams>(entity, call.method);
                initModule();
                module.getBool(payload, new ResultWrapper<Object>(result));
                return ;
            }

            if ((module.getModuleName() + "/remove").equals(call.method)) {
                KVParams entity = new KVParams<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KVParams>(entity, call.method);
                initModule();
                module.remove(payload, new ResultWrapper<>(result));
                return ;
            }
        // Unknown method name: throws when native is disabled, otherwise returns an error result
        // to the caller.
        if (KyivManager.isNativeDisabled()) {
            throw new RuntimeException("no reg method " + call.method);
        } else {
            result.error("no reg method " + call.method, "", null);
        }
    }

    /**
     * The order of registration does not matter, but each name must match a branch in handle()
     * exactly.
     */
    @Override
    public void register() {
        KyivPlugin.registerHandler(module.getModuleName() + "/getInt", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/contains", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/putInt", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/putString", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/clear", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/putDouble", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/getDouble", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/putBool", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/getString", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/getBool", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/remove", this);
    }
}
