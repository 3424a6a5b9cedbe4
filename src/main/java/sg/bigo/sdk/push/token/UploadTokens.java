/*
 * Records the last set of tokens uploaded, with the uid, client version and upload time, as one
 * JSON string in TokenStorage, and decides from that record whether a new upload is needed.
 * UploadCheck loads the record when it is built and compares it with the current tokens.
 * toUploadTokens then creates a fresh record stamped with the current time, which save writes back
 * and clear erases. Each token is stored as its own JSON string produced by ClientToken. BrandType
 * maps a vendor string to a numeric brand code.
 */
package sg.bigo.sdk.push.token;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.sdk.push.UidWrapper;
import sg.bigo.sdk.push.PushSdk;

/**
 * Upload token store.
 */
class UploadTokens {

    private final UidWrapper uid;
    private final int clientVersion;
    /**
     * Milliseconds since the epoch, unlike ClientToken's update time, which is in seconds;
     * isTokensChanged compares it with the current time in milliseconds.
     */
    private final long uploadTime;

    @NonNull
    private final Map<Integer, ClientToken> tokens;

    @Override
    public String toString() {
        return toJsonString();
    }

    @SuppressLint("UseSparseArrays")
    private UploadTokens(UidWrapper uid, int clientVersion, @NonNull Map<Integer, ClientToken> tokens) {
        this.uid = uid;
        this.clientVersion = clientVersion;
        this.uploadTime = System.currentTimeMillis();
        this.tokens = tokens;
    }

    private String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            uid.toJson(jsonObject, "uploadUid");
            jsonObject.put("uploadClientVersion", clientVersion);
            jsonObject.put("uploadTime", uploadTime);
            JSONObject tokens0 = new JSONObject();
            for (Map.Entry<Integer, ClientToken> entry : tokens.entrySet()) {
                // Each value is the token's JSON text stored as a string rather than as a nested
                // object, so fromJson parses it a second time.
                tokens0.put(String.valueOf(entry.getKey()), entry.getValue().toJsonString());
            }
            jsonObject.put("uploadTokens", tokens0);
            return jsonObject.toString();
        } catch (JSONException e) {
            PushSdk.logError("bigo-push", "upload tokens to json error. e=" + e);
        }
        return null;
    }

    static UploadTokens load() {
        String json = TokenStorage.getUploadTokens();
        return fromJson(json);
    }

    static void clear() {
        // An empty stored string makes load return null, so the next UploadCheck treats the tokens
        // as never uploaded.
        TokenStorage.setUploadTokens("");
    }

    void save() {
        String json = toJsonString();
        // If serialization failed, the previous record is left as it is.
        if (!TextUtils.isEmpty(json)) {
            TokenStorage.setUploadTokens(json);
        }
        PushSdk.logInfo("bigo-push", "save upload tokens. tokens=" + json);
    }

    @Nullable
    String getToken(int type) {
        ClientToken token = tokens.get(type);
        return token == null ? null : token.token();
    }

    private UploadTokens(UidWrapper uid, int clientVersion, long uploadTime, @NonNull Map<Integer, ClientToken> tokens) {
        this.uid = uid;
        this.clientVersion = clientVersion;
        this.uploadTime = uploadTime;
        this.tokens = tokens;
    }

    @Nullable
    private static UploadTokens fromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            UidWrapper uid = UidWrapper.fromJson(jsonObject, "uploadUid");
            int version = jsonObject.getInt("uploadClientVersion");
            long time = jsonObject.getLong("uploadTime");
            // A record without a positive upload time is discarded whole.
            if (time <= 0) {
                PushSdk.logError("bigo-push", "json to upload token fail.");
                return null;
            }

            JSONObject tokens0 = jsonObject.getJSONObject("uploadTokens");
            if (tokens0 == null) {
                PushSdk.logError("bigo-push", "json to upload token fail.");
                return null;
            }

            @SuppressLint("UseSparseArrays")
            Map<Integer, ClientToken> tokens = new HashMap<>(tokens0.length());
            Iterator<String> iterator = tokens0.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each key is parsed in its own try block, so a non-numeric key or a broken entry
                // drops only that token. ClientToken.fromJson also drops entries that fail its
                // validity check.
                try {
                    Integer typeKey = Integer.valueOf(key);
                    String tokenJson = tokens0.getString(key);
                    if (!TextUtils.isEmpty(tokenJson)) {
                        ClientToken clientToken = ClientToken.fromJson(tokenJson);
                        if (clientToken != null) {
                            tokens.put(typeKey, clientToken);
                        }

                    }
                } catch (Exception e) {
                    PushSdk.logError("bigo-push", "get upload token error. key=" + key);
                }
            }
            // The saved upload time is kept here rather than restamped, so the 12-hour check
            // measures from the recorded upload.
            UploadTokens tokens1 = new UploadTokens(uid, version, time, tokens);
            PushSdk.logInfo("bigo-push", "json to upload token success. " + tokens1);
            return tokens1;
        } catch (JSONException e) {
            PushSdk.logError("bigo-push", "json to upload token error. jsonString=" + jsonString);
        }
        PushSdk.logError("bigo-push", "json to upload token fail.");
        return null;
    }

    enum BrandType {
        SAMSUNG(1, "samsung"),
        XIAOMI(2, "xiaomi"),
        VIVO(3, "vivo"),
        OPPO(4, "oppo"),
        HUAWEI(5, "huawei"),
        MOTO(7, "motorola"),
        MICROMAX(8, "micromax"),
        LENOVO(9, "lenovo"),
        LAVA(10, "lava"),
        TECNO(11, "tecno", "tecno mobile limited"),
        LGE(12, "lge");

        private int mValue;
        @Nullable
        private String[] mVendors;

        BrandType(int value, @Nullable String... vendors) {
            this.mValue = value;
            this.mVendors = vendors;
        }

        /**
         * The input is trimmed and matched case-insensitively against every alias of every
         * constant, and the first hit is returned, so an entry with two aliases matches either
         * one. Empty input, no match, or any thrown error gives 99.
         */
        static int getBrandValue(String brand) {
            if (TextUtils.isEmpty(brand)) {
                return 99;
            }
            try {
                brand = brand.trim();
                BrandType[] values = values();
                for (BrandType type : values) {
                    if (type.mVendors != null) {
                        for (String vendor : type.mVendors) {
                            if (vendor != null && vendor.equalsIgnoreCase(brand)) {
                                return type.mValue;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // ignore
            }
            return 99;
        }
    }

    static class UploadCheck {

        final UidWrapper uid;
        final int brand;
        final int clientVersion;
        final Map<Integer, ClientToken> tokens;
        final UidWrapper savedUid;
        final boolean needsUpload;

        UploadCheck(UidWrapper uid, int brand, int clientVersion, Map<Integer, ClientToken> tokens) {
            this.uid = uid;
            this.clientVersion = clientVersion;
            this.tokens = tokens;
            UploadTokens uploadTokens = UploadTokens.load();
            // With no saved record, the saved uid is a UidWrapper built from 0.
            this.savedUid = uploadTokens == null ? new UidWrapper(0) : uploadTokens.uid;
            this.brand = brand;
            // needsUpload is computed once here from the record loaded at construction, so later
            // saves do not change it.
            boolean changed = isTokensChanged(uid, this.clientVersion, this.tokens, uploadTokens);
            this.needsUpload = changed;
        }

        UploadTokens toUploadTokens() {
            return new UploadTokens(uid, clientVersion, tokens);
        }

        List<ClientToken> tokenList() {
            // Returns a copy of the map's values, so the list can be changed without touching the
            // map.
            return new ArrayList<>(tokens.values());
        }

        private static boolean isTokensChanged(UidWrapper uid, int clientVersion, @Nullable Map<Integer, ClientToken> tokens, @Nullable UploadTokens saved) {
            // A missing uid or an empty token map never asks for an upload, even when a record is
            // saved.
            if (uid == null || tokens == null || tokens.size() == 0) {
                return false;
            }
            if (saved == null) {
                return true;
            } else {
                if (tokens.size() != saved.tokens.size()) {
                    return true;
                } else if (Math.abs(System.currentTimeMillis() - saved.uploadTime) > TimeUnit.HOURS.toMillis(12)) {
                    return true;
                } else if (!uid.equals(saved.uid)) {
                    return true;
                } else if (clientVersion != saved.clientVersion) {
                    return true;
                } else {
                    // The sizes are already equal here, so every current type having a saved token
                    // with equal type, value and update time proves the two maps match.
                    for (Map.Entry<Integer, ClientToken> entry : tokens.entrySet()) {
                        ClientToken savedToken = saved.tokens.get(entry.getKey());
                        if (savedToken == null || !savedToken.equals(entry.getValue())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }
}
