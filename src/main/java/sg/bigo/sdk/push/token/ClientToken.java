/*
 * Represents one push token of a numbered type, together with the time in seconds it last changed.
 * It is stored as JSON through TokenStorage and passed across processes as a Parcelable. The
 * two-argument constructor compares the new value with the saved one to decide whether the update
 * time carries over. fromJson and getClientTokens read saved entries back and drop any that fail
 * checkTokenInvalid, and save writes only tokens that pass it.
 */
package sg.bigo.sdk.push.token;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.util.NameFilter;

public class ClientToken implements Parcelable {
    /**
     * Only these types count as valid; getClientTokens reads saved entries for exactly these
     * types.
     */
    private static final int[] CLIENT_TOKEN_TYPE = new int[]{1, 2, 3, 31, 32};

    private static final String EXTRA_TOKEN_TYPE = "tokenType";
    private static final String EXTRA_TOKEN_VALUE = "tokenValue";
    private static final String EXTRA_TOKEN_UPDATE_TIME = "tokenUpdateTime";

    private final int mTokenType;
    private final String mToken;

    private final long mUpdateTime;

    public ClientToken(int tokenType, String token) {
        this.mTokenType = tokenType;
        // Null becomes an empty string, which checkTokenInvalid later rejects, so save stores
        // nothing for it.
        this.mToken = token == null ? "" : token;
        ClientToken oldClientToken = fromJson(TokenStorage.getSavedTokenJson(tokenType));
        // Keeping the saved time when the value is unchanged makes a repeated report of the same
        // token look unchanged. For example, if the saved token is the same non-empty string with
        // time 1000, the new object also gets 1000 and equals the saved one.
        if (oldClientToken != null && !TextUtils.isEmpty(oldClientToken.mToken) && TextUtils.equals(this.mToken, oldClientToken.mToken)) {
            PushSdk.logDebug("bigo-push", "token the same.");
            mUpdateTime = oldClientToken.mUpdateTime;
        } else {
            // Any new or different value, including the first token of a type, gets the current
            // time instead.
            if (oldClientToken != null) {
                PushSdk.logInfo("bigo-push", "token update, tokenType=" + tokenType + ", old=" + oldClientToken.mToken + ", new=" + this.mToken);
            } else {
                PushSdk.logInfo("bigo-push", "token new, tokenType=" + tokenType);
            }

            // seconds
            mUpdateTime = System.currentTimeMillis() / 1000;
        }
    }

    private boolean checkTokenInvalid() {
        // A token fails when it is empty, has no positive time, is type 1 and matches NameFilter,
        // or has a type outside CLIENT_TOKEN_TYPE. The type loop runs only when the earlier tests
        // pass.
        boolean invalid = TextUtils.isEmpty(mToken) || mUpdateTime <= 0 || (mTokenType == 1 && NameFilter.contains(mToken));
        if (!invalid) {
            boolean validType = false;
            for (int clientTokenType : CLIENT_TOKEN_TYPE) {
                if (clientTokenType == mTokenType) {
                    validType = true;
                    break;
                }
            }
            invalid = !validType;
        }
        if (invalid) {
            PushSdk.logError("bigo-push", "token invalid =" + this);
        }
        return invalid;
    }

    @Nullable
    public static ClientToken fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing or malformed field throws JSONException, which is caught below, so this
            // returns null rather than throwing. A time of zero or less also yields null.
            long resultUpdateTime = jsonObject.getLong(EXTRA_TOKEN_UPDATE_TIME);
            if (resultUpdateTime > 0) {
                int tokenType = jsonObject.getInt(EXTRA_TOKEN_TYPE);
                String tokenValue = jsonObject.getString(EXTRA_TOKEN_VALUE);
                // The three-argument constructor is used so that parsing neither reads storage nor
                // restamps the time.
                ClientToken token = new ClientToken(tokenType, tokenValue, resultUpdateTime);
                return token.checkTokenInvalid() ? null : token;
            }
        } catch (JSONException e) {
            PushSdk.logError("bigo-push", "json to client token error. jsonString=" + json);
        }
        return null;
    }

    @NonNull
    public static Map<Integer, ClientToken> getClientTokens() {
        Map<Integer, ClientToken> tokens = new HashMap<>();
        for (int tokenType : CLIENT_TOKEN_TYPE) {
            ClientToken clientToken = fromJson(TokenStorage.getSavedTokenJson(tokenType));
            if (clientToken != null) {
                tokens.put(tokenType, clientToken);
            }
        }
        return tokens;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ClientToken) {
            ClientToken other = (ClientToken) obj;
            // All three fields must match, so the same token value with a different update time is
            // unequal; UploadTokens relies on this to detect changes.
            return mTokenType == other.mTokenType
                    && TextUtils.equals(mToken, other.mToken)
                    && mUpdateTime == other.mUpdateTime;
        }
        return false;
    }

    public void save() {
        // check token valid
        if (checkTokenInvalid()) {
            return;
        }

        // save json
        String jsonData = toJsonString();
        // toJsonString returns null only when building the JSON fails. In that case nothing is
        // written, but the save is still logged.
        if (!TextUtils.isEmpty(jsonData)) {
            TokenStorage.saveToken(mTokenType, jsonData);
        }
        Log.i("bigo-push", "save client token. token=" + this);
    }

    String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EXTRA_TOKEN_TYPE, mTokenType);
            jsonObject.put(EXTRA_TOKEN_VALUE, this.mToken);
            jsonObject.put(EXTRA_TOKEN_UPDATE_TIME, this.mUpdateTime);
            return jsonObject.toString();
        } catch (JSONException e) {
            PushSdk.logError("bigo-push", "client token to json error. token=" + this);
        }
        return null;
    }

    @Override
    public String toString() {
        return "type:" + mTokenType + ", update:" + mUpdateTime + ", token:" + mToken;
    }

    //<editor-fold desc="getter">

    public String token() {
        return mToken;
    }

    public int tokenType() {
        return mTokenType;
    }

    public long updateTime() {
        return mUpdateTime;
    }
    //</editor-fold>

    //<editor-fold desc="Parcelable">

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTokenType);
        dest.writeString(mToken);
        dest.writeLong(mUpdateTime);
    }

    public ClientToken(int tokenType, String token, long updateTime) {
        this.mTokenType = tokenType;
        this.mToken = token;
        this.mUpdateTime = updateTime;
    }

    // no check.
    public ClientToken(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them: type, token, time.
        this.mTokenType = in.readInt();
        this.mToken = in.readString();
        this.mUpdateTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ClientToken> CREATOR = new Parcelable.Creator<ClientToken>() {
        @Override
        public ClientToken createFromParcel(Parcel source) {
            return new ClientToken(source);
        }

        @Override
        public ClientToken[] newArray(int size) {
            return new ClientToken[size];
        }
    };
    //</editor-fold>
}
