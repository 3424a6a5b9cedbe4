/*
 * Builds analytics events about token uploads and sends them through PushSdk.reportEvent after
 * logging the same fields. reportTokenUploaded describes each listed channel's enabled state,
 * validity and, when valid, its token, together with the chosen type and result code.
 * reportTokenInvalid pairs the rejected tokens with the last saved upload set, and
 * reportTokenFixed sends the set that cleared an earlier invalid flag.
 */
package sg.bigo.sdk.push.token;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

import sg.bigo.sdk.push.PushChannelConfig;
import sg.bigo.sdk.push.PushSdk;

class TokenReporter {

    /**
     * resCode is the result code, brand the brand value and selectedType the selected type. A channel is valid only
     * when enabled with a non-empty token. Type 31 is not reported.
     */
    static void reportTokenUploaded(int resCode, int brand, int selectedType, @NonNull UploadTokens uploadTokens) {
        boolean fcmEnabled = PushChannelConfig.isFcmEnabled(PushSdk.getAppContext());
        boolean miEnabled = PushChannelConfig.isMiEnabled();
        boolean huaweiEnabled = PushChannelConfig.isHuaweiEnabled();
        boolean oppoEnabled = PushChannelConfig.isOppoEnabled();
        // Types 1, 2, 3 and 32 feed the fcm, mipush, hwpush and oppo keys below, the same types
        // TokenTypeSelector checks against those channels.
        String fcmToken = uploadTokens.getToken(1);
        String miToken = uploadTokens.getToken(2);
        String huaweiToken = uploadTokens.getToken(3);
        String oppoToken = uploadTokens.getToken(32);
        boolean fcmValid = fcmEnabled && !TextUtils.isEmpty(fcmToken);
        boolean miValid = miEnabled && !TextUtils.isEmpty(miToken);
        boolean huaweiValid = huaweiEnabled && !TextUtils.isEmpty(huaweiToken);
        boolean oppoValid = oppoEnabled && !TextUtils.isEmpty(oppoToken);
        // Every flag is the string "1" or "0", and a channel's token key is added only when that
        // channel is valid; for example, Mi enabled with an empty token gives mipush_support 1,
        // mipush_valid 0 and no mipush_token key.
        HashMap hashMap = new HashMap();
        hashMap.put("fcm_support", fcmEnabled ? "1" : "0");
        hashMap.put("mipush_support", miEnabled ? "1" : "0");
        hashMap.put("hwpush_support", huaweiEnabled ? "1" : "0");
        hashMap.put("oppo_support", oppoEnabled ? "1" : "0");
        hashMap.put("fcm_valid", fcmValid ? "1" : "0");
        hashMap.put("mipush_valid", miValid ? "1" : "0");
        hashMap.put("hwpush_valid", huaweiValid ? "1" : "0");
        hashMap.put("oppo_valid", oppoValid ? "1" : "0");
        if (fcmValid) {
            hashMap.put("fcm_token", fcmToken);
        }
        if (miValid) {
            hashMap.put("mipush_token", miToken);
        }
        if (huaweiValid) {
            hashMap.put("hwpush_token", huaweiToken);
        }
        if (oppoValid) {
            hashMap.put("oppo_token", oppoToken);
        }
        hashMap.put("selected_type", String.valueOf(selectedType));
        hashMap.put("update_res", String.valueOf(resCode));
        hashMap.put("is_upload", "1");
        hashMap.put("brand", String.valueOf(brand));
        PushSdk.logInfo("bigo-push", "reportTokenUploaded, is_upload=1, selected_type=" + selectedType + ", resCode=" + resCode + ", fcmValid=" + fcmValid + ", miValid=" + miValid + ", huaweiValid=" + huaweiValid + ", oppoValid=" + oppoValid + ", fcmToken=" + fcmToken + ", miToken=" + miToken + ", huaweiToken=" + huaweiToken + ", oppoToken=" + oppoToken);
        PushSdk.reportEvent("011701001", hashMap);
    }

    static void reportTokenInvalid(@NonNull List<ClientToken> list) {
        UploadTokens savedTokens = UploadTokens.load();
        HashMap hashMap = new HashMap();
        // UploadTokens.load may give null, which is reported as the text null so the
        // last_upload_tokens key is always present.
        String lastUploadTokens = savedTokens == null ? "null" : savedTokens.toString();
        String invalidTokens = list.toString();
        hashMap.put("last_upload_tokens", lastUploadTokens);
        hashMap.put("invalid_tokens", invalidTokens);
        PushSdk.logInfo("bigo-push", "reportTokenInvalid, last_upload_tokens=" + lastUploadTokens + ", invalid_tokens=" + invalidTokens);
        PushSdk.reportEvent("050101031", hashMap);
    }

    static void reportTokenFixed(@NonNull UploadTokens uploadTokens) {
        HashMap hashMap = new HashMap();
        String tokens = uploadTokens.toString();
        hashMap.put("tokens", tokens);
        PushSdk.logInfo("bigo-push", "reportTokenFixed, tokens=" + tokens);
        PushSdk.reportEvent("050101032", hashMap);
    }
}
