package sg.bigo.sdk.push.token;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

import sg.bigo.sdk.push.PushChannelConfig;
import sg.bigo.sdk.push.PushSdk;

class TokenReporter {

    /**
     * i is the result code, i2 the brand value and i3 the selected type. A channel is valid only
     * when enabled with a non-empty token. Type 31 is not reported.
     */
    static void reportTokenUploaded(int i, int i2, int i3, @NonNull UploadTokens uploadTokens) {
        boolean z = PushChannelConfig.isFcmEnabled(PushSdk.getAppContext());
        boolean z2 = PushChannelConfig.isMiEnabled();
        boolean z3 = PushChannelConfig.isHuaweiEnabled();
        boolean z4 = PushChannelConfig.isOppoEnabled();
        String token = uploadTokens.getToken(1);
        String token2 = uploadTokens.getToken(2);
        String token3 = uploadTokens.getToken(3);
        String token4 = uploadTokens.getToken(32);
        boolean z5 = z && !TextUtils.isEmpty(token);
        boolean z6 = z2 && !TextUtils.isEmpty(token2);
        boolean z7 = z3 && !TextUtils.isEmpty(token3);
        boolean z8 = z4 && !TextUtils.isEmpty(token4);
        HashMap hashMap = new HashMap();
        hashMap.put("fcm_support", z ? "1" : "0");
        hashMap.put("mipush_support", z2 ? "1" : "0");
        hashMap.put("hwpush_support", z3 ? "1" : "0");
        hashMap.put("oppo_support", z4 ? "1" : "0");
        hashMap.put("fcm_valid", z5 ? "1" : "0");
        hashMap.put("mipush_valid", z6 ? "1" : "0");
        hashMap.put("hwpush_valid", z7 ? "1" : "0");
        hashMap.put("oppo_valid", z8 ? "1" : "0");
        // Tokens go into the event only for valid channels, but the log line below prints all four
        // regardless.
        if (z5) {
            hashMap.put("fcm_token", token);
        }
        if (z6) {
            hashMap.put("mipush_token", token2);
        }
        if (z7) {
            hashMap.put("hwpush_token", token3);
        }
        if (z8) {
            hashMap.put("oppo_token", token4);
        }
        hashMap.put("selected_type", String.valueOf(i3));
        hashMap.put("update_res", String.valueOf(i));
        hashMap.put("is_upload", "1");
        hashMap.put("brand", String.valueOf(i2));
        PushSdk.logInfo("bigo-push", "reportTokenUploaded, is_upload=1, selected_type=" + i3 + ", resCode=" + i + ", fcmValid=" + z5 + ", miValid=" + z6 + ", huaweiValid=" + z7 + ", oppoValid=" + z8 + ", fcmToken=" + token + ", miToken=" + token2 + ", huaweiToken=" + token3 + ", oppoToken=" + token4);
        PushSdk.reportEvent("011701001", hashMap);
    }

    /**
     * Sends "null" as last_upload_tokens when nothing was saved yet.
     */
    static void reportTokenInvalid(@NonNull List<ClientToken> list) {
        UploadTokens load = UploadTokens.load();
        HashMap hashMap = new HashMap();
        String str = load == null ? "null" : load.toString();
        String obj = list.toString();
        hashMap.put("last_upload_tokens", str);
        hashMap.put("invalid_tokens", obj);
        PushSdk.logInfo("bigo-push", "reportTokenInvalid, last_upload_tokens=" + str + ", invalid_tokens=" + obj);
        PushSdk.reportEvent("050101031", hashMap);
    }

    /**
     * Sent once each time handleUploadResult clears the invalid-token flag.
     */
    static void reportTokenFixed(@NonNull UploadTokens uploadTokens) {
        HashMap hashMap = new HashMap();
        String obj = uploadTokens.toString();
        hashMap.put("tokens", obj);
        PushSdk.logInfo("bigo-push", "reportTokenFixed, tokens=" + obj);
        PushSdk.reportEvent("050101032", hashMap);
    }
}
