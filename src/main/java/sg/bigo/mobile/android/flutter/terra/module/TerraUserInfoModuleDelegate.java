/*
 * Serves two user-info names, "<module name>/getUserInfo" and "/getThirdPartyUserInfo". Each hands
 * the raw arguments in a Payload to TerraUserInfoModule, which is started on first use and answers
 * through a ResultWrapper. Other names throw or get a channel error, depending on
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

public class TerraUserInfoModuleDelegate implements MethodHandler {

    private final TerraUserInfoModule module;
    /**
     * Set after start() returns; a start that throws leaves it false so the next call retries.
     */
    private boolean initialized = false;

    public TerraUserInfoModuleDelegate(ModuleBase module) {
        this.module = (TerraUserInfoModule) module;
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
            if ((module.getModuleName() + "/getUserInfo").equals(call.method)) {
                Payload payload = new Payload<>(call.arguments, call.method);
                initModule();
                // getUserInfo is answered by getProfileInfo with a UserInfo result.
                module.getProfileInfo(payload, new ResultWrapper<UserInfo>(result));
                return ;
            }
            if ((module.getModuleName() + "/getThirdPartyUserInfo").equals(call.method)) {
                Payload payload = new Payload<>(call.arguments, call.method);
                initModule();
                module.getThirdPartyUserInfo(payload, new ResultWrapper<>(result));
                return ;
            }
        // With native disabled, an unmatched name throws; otherwise the error code is "no reg
        // method <name>".
        if (KyivManager.isNativeDisabled()) {
            throw new RuntimeException("no reg method " + call.method);
        } else {
            result.error("no reg method " + call.method, "", null);
        }
    }

    @Override
    public void register() {
        // These two names must match the strings tested in handle().
        KyivPlugin.registerHandler(module.getModuleName() + "/getUserInfo", this);
        KyivPlugin.registerHandler(module.getModuleName() + "/getThirdPartyUserInfo", this);
    }
}
