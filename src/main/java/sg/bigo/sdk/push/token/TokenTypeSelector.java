/*
 * Chooses the one push channel whose type is sent as the selected type, based on which channels
 * are enabled and which tokens are present.
 */
package sg.bigo.sdk.push.token;

import android.text.TextUtils;

import java.util.Map;

import sg.bigo.sdk.push.PushChannelConfig;
import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.PushUtils;

class TokenTypeSelector {

    /**
     * type is -1 to allow any type, or the one type to test. Order is 1 (only under the ROM rule), 2,
     * 3, 32, 31, then 1 again. Returns -1 if none fits.
     */
    static int selectTokenType(int type, Map<Integer, ClientToken> map) {
        // FCM wins first only for an open choice when the ROM name is empty or does not start with
        // "460"; otherwise it waits for the final check.
        if (type == -1 && isOutsideChina() && !TextUtils.isEmpty(TokenStorage.findTokenInMap(1, map)) && PushChannelConfig.isFcmEnabled(PushSdk.getAppContext())) {
            return 1;
        }
        if ((type == -1 || type == 2) && PushChannelConfig.isMiEnabled() && !TextUtils.isEmpty(TokenStorage.findTokenInMap(2, map)) && PushChannelConfig.isMiEnabled()) {
            return 2;
        }
        if ((type == -1 || type == 3) && PushChannelConfig.isHuaweiEnabled() && !TextUtils.isEmpty(TokenStorage.findTokenInMap(3, map)) && PushChannelConfig.isHuaweiEnabled()) {
            return 3;
        }
        if ((type == -1 || type == 32) && PushChannelConfig.isOppoEnabled() && !TextUtils.isEmpty(TokenStorage.findTokenInMap(32, map))) {
            return 32;
        }
        // Type 31's token comes from saved preferences rather than from the map.
        if ((type == -1 || type == 31) && PushChannelConfig.isVivoEnabled() && !TextUtils.isEmpty(TokenStorage.getTokenByType(31))) {
            return 31;
        }
        // Example: type 3 with Huawei disabled falls past every branch and gets -1 here; type -1
        // with only an FCM token and FCM enabled gets 1.
        if ((type != -1 && type != 1) || !PushChannelConfig.isFcmEnabled(PushSdk.getAppContext()) || TextUtils.isEmpty(TokenStorage.findTokenInMap(1, map))) {
            return -1;
        }
        return 1;
    }

    private static boolean isOutsideChina() {
        String romName = PushUtils.getRomName();
        return TextUtils.isEmpty(romName) || !romName.startsWith("460");
    }
}
