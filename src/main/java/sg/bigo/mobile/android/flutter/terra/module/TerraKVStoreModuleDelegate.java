/*
 * Connects eleven key-value names to TerraKVStoreModule. register() binds each "<module
 * name>/<op>" to this handler through KyivPlugin. handle() tests call.method against them in turn,
 * parses the arguments, starts the module on first use and hands the Payload and a ResultWrapper
 * to the matching module method. A name with no branch throws or gets a channel error, depending
 * on KyivManager.isNativeDisabled().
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

/**
 * Dispatches eleven key-value names. The get methods parse NameKey, and put, contains, clear
 * and remove parse KvEntry.
 */
public class TerraKVStoreModuleDelegate implements MethodHandler {

    private final TerraKVStoreModule module;
    /**
     * Guards initModule(). It becomes true only after start() returns, so a failed start is
     * retried by the next call.
     */
    private boolean initialized = false;

    public TerraKVStoreModuleDelegate(ModuleBase module) {
        // The cast fails with ClassCastException if the supplied ModuleBase is not a
        // TerraKVStoreModule, so a mismatch shows at construction rather than at the first call.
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
            // Names are compared in the order of this chain, and each branch returns, so at most
            // one module method runs per call.
            if ((module.getModuleName() + "/getInt").equals(call.method)) {
                // Reads use NameKey, a different parameter type from writes; changing a branch
                // means changing both the type and the module method.
                NameKey entity = new NameKey();
                // fromMap runs before initModule(), so arguments that fail to parse throw before
                // the module is started.
                entity.fromMap(call.arguments);
                // The Payload also carries call.method, the full prefixed name.
                Payload payload = new Payload<NameKey>(entity, call.method);
                initModule();
                // getInt is answered by getValue with an Object result, so the value's type is not
                // narrowed here.
                module.getValue(payload, new ResultWrapper<Object>(result));
                return ;
            }

            if ((module.getModuleName() + "/contains").equals(call.method)) {
                // KvEntry is created as a raw generic type, so the value's type is not checked at
                // compile time.
                KvEntry entity = new KvEntry<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KvEntry>(entity, call.method);
                initModule();
                // contains answers through hasValue with a Boolean wrapper.
                module.hasValue(payload, new ResultWrapper<Boolean>(result));
                return ;
            }

            if ((module.getModuleName() + "/putInt").equals(call.method)) {
                KvEntry entity = new KvEntry<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KvEntry>(entity, call.method);
                initModule();
                // putInt and the other put branches share one shape: parse a KvEntry, start the
                // module, then call the typed put method.
                module.putInt(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/putString").equals(call.method)) {
                KvEntry entity = new KvEntry<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KvEntry>(entity, call.method);
                initModule();
                module.putString(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/clear").equals(call.method)) {
                // clear and remove still convert their arguments through KvEntry.fromMap, the
                // same as the put methods.
                KvEntry entity = new KvEntry<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KvEntry>(entity, call.method);
                initModule();
                // clear gets a raw ResultWrapper, so its result type is not checked.
                module.clear(payload, new ResultWrapper(result));
                return ;
            }

            if ((module.getModuleName() + "/putDouble").equals(call.method)) {
                KvEntry entity = new KvEntry<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KvEntry>(entity, call.method);
                initModule();
                module.putDouble(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/getDouble").equals(call.method)) {
                NameKey entity = new NameKey();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<NameKey>(entity, call.method);
                initModule();
                // getDouble is answered by getDoubleValue; the diamond lets the wrapper's type
                // follow that method's parameter.
                module.getDoubleValue(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/putBool").equals(call.method)) {
                KvEntry entity = new KvEntry<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KvEntry>(entity, call.method);
                initModule();
                // putBool maps to putBoolean.
                module.putBoolean(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/getString").equals(call.method)) {
                NameKey entity = new NameKey();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<NameKey>(entity, call.method);
                initModule();
                // getString is answered by getRawValue.
                module.getRawValue(payload, new ResultWrapper<>(result));
                return ;
            }

            if ((module.getModuleName() + "/getBool").equals(call.method)) {
                NameKey entity = new NameKey();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<NameKey>(entity, call.method);
                initModule();
                // getBool is answered by getAnyValue with an Object result.
                module.getAnyValue(payload, new ResultWrapper<Object>(result));
                return ;
            }

            if ((module.getModuleName() + "/remove").equals(call.method)) {
                KvEntry entity = new KvEntry<>();
                entity.fromMap(call.arguments);
                Payload payload = new Payload<KvEntry>(entity, call.method);
                initModule();
                // remove maps to removeValue.
                module.removeValue(payload, new ResultWrapper<>(result));
                return ;
            }
        // Reached only when none of the eleven names matched; with native disabled this throws,
        // otherwise the channel gets error code "no reg method <name>" with an empty message and
        // null details.
        if (KyivManager.isNativeDisabled()) {
            throw new RuntimeException("no reg method " + call.method);
        } else {
            result.error("no reg method " + call.method, "", null);
        }
    }

    @Override
    public void register() {
        // Each name registered here needs a branch in handle(), or calls to it reach the
        // unmatched-name fallback.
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
