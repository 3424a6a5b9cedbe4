package sg.bigo.sdk.push.token;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.UidWrapper;

/**
 * Most keys live in "bigosdk_push_v2" and the service select type in "bigosdk_push_service_v2".
 * Mode 0 is private.
 */
class TokenStorage {

    @NonNull
    static String getUploadTokens() {
        // Returns an empty string, never null, when nothing was stored.
        return PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", 0).getString("upload_tokens", "");
    }

    static int getServiceSelectType() {
        // Returns -1 when nothing was stored, the same "no type" value the selector returns.
        return PushSdk.getAppContext().getSharedPreferences("bigosdk_push_service_v2", 0).getInt("select_type", -1);
    }

    @NonNull
    static String getSavedTokenJson(int i) {
        // Key is "save_token_" plus the type, e.g. "save_token_31".
        return PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", 0).getString("save_token_" + i, "");
    }

    static void saveToken(int i, String str) {
        String str2 = "save_token_" + i;
        PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", 0).edit().putString(str2, str).apply();
    }

    /**
     * Writes "select_type" in bigosdk_push_v2. getServiceSelectType reads the other file, so the
     * two values are separate.
     */
    static void setSelectType(int i) {
        PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", 0).edit().putInt("select_type", i).apply();
    }

    static boolean isInvalidTokenExisted() {
        return PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", 0).getBoolean("invalid_token_existed", false);
    }

    static void setServiceSelectType(int i) {
        PushSdk.getAppContext().getSharedPreferences("bigosdk_push_service_v2", 0).edit().putInt("select_type", i).apply();
    }

    static void setUploadTokens(String str) {
        PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", 0).edit().putString("upload_tokens", str).apply();
    }

    static void saveDeleteUid(UidWrapper uidWrapper) {
        uidWrapper.saveToSP(PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", 0), "delete_token_uid");
    }

    static UidWrapper getDeleteUid() {
        return UidWrapper.fromSP(PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", 0), "delete_token_uid");
    }

    static void setInvalidTokenExisted(boolean z) {
        PushSdk.getAppContext().getSharedPreferences("bigosdk_push_v2", 0).edit().putBoolean("invalid_token_existed", z).apply();
    }

    @Nullable
    static String findTokenInMap(int i, Map<Integer, ClientToken> map) {
        ClientToken clientToken;
        // Returns null for a null or empty map and for a type without an entry.
        if (map == null || map.isEmpty() || (clientToken = map.get(Integer.valueOf(i))) == null) {
            return null;
        }
        return clientToken.token();
    }

    @Nullable
    static String getTokenByType(int i) {
        ClientToken fromJson = ClientToken.fromJson(getSavedTokenJson(i));
        if (fromJson == null) {
            return null;
        }
        return fromJson.token();
    }
}
