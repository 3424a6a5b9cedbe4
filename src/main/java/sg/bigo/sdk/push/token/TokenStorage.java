/*
 * Reads and writes push-token state in SharedPreferences, mostly the file bigosdk_push_v2, with
 * one select type kept in bigosdk_push_service_v2. Saved tokens are stored as JSON per type under
 * save_token_ plus the type, alongside the last uploaded set, the delete uid and an invalid-token
 * flag. Writes use apply, which updates memory at once and persists in the background.
 */
package sg.bigo.sdk.push.token;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.UidWrapper;

class TokenStorage {

    @NonNull
    static String getUploadTokens() {
        // An empty string, not null, is returned when nothing has been saved.
        return PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", Context.MODE_PRIVATE).getString("upload_tokens", "");
    }

    /**
     * Reads the service file, written only by setServiceSelectType; setSelectType writes the same
     * key name into the other file, so the two values are independent.
     */
    static int getServiceSelectType() {
        return PushSdk.getAppContext().getSharedPreferences("bigosdk_push_service_v2", Context.MODE_PRIVATE).getInt("select_type", -1);
    }

    @NonNull
    static String getSavedTokenJson(int type) {
        // For example type 2 reads key save_token_2; a missing key gives an empty string.
        return PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", Context.MODE_PRIVATE).getString("save_token_" + type, "");
    }

    static void saveToken(int type, String json) {
        String key = "save_token_" + type;
        PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", Context.MODE_PRIVATE).edit().putString(key, json).apply();
    }

    static void setSelectType(int selectType) {
        PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", Context.MODE_PRIVATE).edit().putInt("select_type", selectType).apply();
    }

    static boolean isInvalidTokenExisted() {
        return PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", Context.MODE_PRIVATE).getBoolean("invalid_token_existed", false);
    }

    static void setServiceSelectType(int selectType) {
        PushSdk.getAppContext().getSharedPreferences("bigosdk_push_service_v2", Context.MODE_PRIVATE).edit().putInt("select_type", selectType).apply();
    }

    static void setUploadTokens(String uploadTokens) {
        PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", Context.MODE_PRIVATE).edit().putString("upload_tokens", uploadTokens).apply();
    }

    static void saveDeleteUid(UidWrapper uidWrapper) {
        uidWrapper.saveToSP(PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", Context.MODE_PRIVATE), "delete_token_uid");
    }

    static UidWrapper getDeleteUid() {
        return UidWrapper.fromSP(PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", Context.MODE_PRIVATE), "delete_token_uid");
    }

    static void setInvalidTokenExisted(boolean existed) {
        PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", Context.MODE_PRIVATE).edit().putBoolean("invalid_token_existed", existed).apply();
    }

    @Nullable
    static String findTokenInMap(int type, Map<Integer, ClientToken> map) {
        ClientToken clientToken;
        // Returns null for a null or empty map or a missing type, so callers can treat all three
        // alike with TextUtils.isEmpty.
        if (map == null || map.isEmpty() || (clientToken = map.get(Integer.valueOf(type))) == null) {
            return null;
        }
        return clientToken.token();
    }

    @Nullable
    static String getTokenByType(int type) {
        // Unlike findTokenInMap, this reads the saved JSON rather than a passed map; a null parse
        // result gives null.
        ClientToken clientToken = ClientToken.fromJson(getSavedTokenJson(type));
        if (clientToken == null) {
            return null;
        }
        return clientToken.token();
    }
}
