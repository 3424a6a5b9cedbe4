/*
 * Library-internal facade over FcmHelper that decides whether the Firebase channel is used and
 * supplies its token. Every method except isFcmSupported first checks PushSdk.isUiProcess and does
 * nothing outside the UI process. enableFcmPush stores the sender id in PushChannelConfig when the
 * device supports the service, or clears it otherwise. getValidToken then fetches a token and
 * returns null on any failure or when NameFilter contains the token.
 */
package sg.bigo.sdk.push.fcm;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import sg.bigo.sdk.push.PushChannelConfig;
import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.util.NameFilter;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FcmPush {
    /**
     * enable fcm push if the device supports it
     * @return true if support fcm
     */
    @WorkerThread
    public static boolean enableFcmPush(Context context, boolean isEnable, String senderId) {
        // In a process other than the UI process, nothing is changed and the caller's flag
        // is returned as is.
        if (!PushSdk.isUiProcess()) {
            PushSdk.logInfo("bigo-push", "enableFcmPush in non-ui process");
            return isEnable;
        }

        boolean isSupportFcm = FcmHelper.isFcmSupported(context);
        // When the device is supported, the service component is enabled whatever isEnable says;
        // the flag is only logged here and returned as is outside the UI process.
        if (isSupportFcm) {
            FcmHelper.setFcmEnabled(context, true);
            PushChannelConfig.setFcmSenderId(senderId);
        }else {
            PushChannelConfig.setFcmSenderId("");
        }
        PushSdk.logInfo("bigo-push", "enableFcmPush:" + isEnable + ",support:" + isSupportFcm + ", senderId:" + senderId);
        return isSupportFcm;
    }

    @WorkerThread
    public static String getValidToken(Context context, String senderId) {
        if (!PushSdk.isUiProcess()) {
            PushSdk.logInfo("bigo-push", "getValidToken in non-ui process");
            return null;
        }
        if (!FcmHelper.isFcmSupported(context)) {
            return null;
        }

        try {
            String token = FcmHelper.getCacheToken(senderId);
            PushSdk.logInfo("bigo-push", "getValidToken senderId=" + senderId + ", token=" + token);
            // A token that NameFilter contains is treated like a failed fetch, and the method
            // falls through to null.
            if (!NameFilter.contains(token)) {
                return token;
            }
        } catch (Exception e) {
            // This also catches the IllegalStateException that getCacheToken throws when called
            // from the main thread, which gives null.
            PushSdk.logException("bigo-push", "getValidToken failed", e);
        }
        return null;
    }

    /**
     * delete token and instance id.
     */
    public static void deleteInstanceId() {
        if (!PushSdk.isUiProcess()) {
            PushSdk.logInfo("bigo-push", "deleteInstanceId in non-ui process");
            return;
        }

        FcmHelper.deleteToken();
    }

    /**
     * check if support fcm
     */
    public static boolean isFcmSupported(Context context){
        return FcmHelper.isFcmSupported(context);
    }
}
