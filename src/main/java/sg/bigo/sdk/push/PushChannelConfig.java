/*
 * Static per-channel push settings, plus the checks PushRegistrar uses to decide which channels to
 * register. The FCM, Mi and Huawei checks combine stored settings with a device test from FcmPush
 * or PushUtils, so stored credentials alone do not enable those channels. setFcmSenderId is
 * public, while the Oppo and Vivo setters are package-level. registerFcm fetches the FCM token and
 * stores it.
 */
package sg.bigo.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import sg.bigo.sdk.push.fcm.FcmPush;
import sg.bigo.sdk.push.token.TokenFacade;

public class PushChannelConfig {
    private static String fcmSenderId = null;
    private static boolean huaweiEnabled = false;
    private static String miAppId = null;
    private static String miAppKey = null;
    private static String oppoAppKey = null;
    private static String oppoAppSecret = null;
    private static boolean oppoEnabled = false;
    private static boolean pushEnabled = true;
    private static boolean vivoEnabled = false;

    public static boolean isPushEnabled() {
        return pushEnabled;
    }

    @WorkerThread
    static void registerFcm(Context context) {
        // Runs on a worker thread. A null or empty token is dropped; any other token is saved
        // through TokenFacade as token type 1.
        String token = FcmPush.getValidToken(context, fcmSenderId);
        if (!TextUtils.isEmpty(token)) {
            PushSdk.logDebug("bigo-push", "registerFCM, token received");
            TokenFacade.getInstance().saveToken(token, 1);
        }
    }

    public static void setFcmSenderId(String senderId) {
        fcmSenderId = senderId;
    }

    static void setOppoConfig(boolean enable, String key, String secret) {
        oppoEnabled = enable;
        oppoAppKey = key;
        oppoAppSecret = secret;
    }

    static void setVivoEnabled(boolean enable) {
        vivoEnabled = enable;
    }

    public static boolean isVivoEnabled() {
        return vivoEnabled;
    }

    public static boolean isOppoEnabled() {
        // Oppo needs the flag plus a non-empty key and secret, so the empty strings PushRegistrar
        // writes after a failed registration keep Oppo off.
        return oppoEnabled && !TextUtils.isEmpty(oppoAppKey) && !TextUtils.isEmpty(oppoAppSecret);
    }

    public static boolean isHuaweiEnabled() {
        return huaweiEnabled && PushUtils.isRomFlagTwo();
    }

    public static boolean isFcmEnabled(Context context) {
        // FCM needs a non-empty sender id and FcmPush.isFcmSupported; an unset sender id disables
        // FCM whatever the device supports.
        return !TextUtils.isEmpty(fcmSenderId) && FcmPush.isFcmSupported(context);
    }

    public static boolean isMiEnabled() {
        if (!TextUtils.isEmpty(miAppId) && !TextUtils.isEmpty(miAppKey)) {
            return PushUtils.isRomFlagOne();
        }
        return false;
    }
}
