/*
 * Parcelable holder for a user id in either 64-bit long or 32-bit int form, chosen by mIs64. The
 * fromSP, fromJson, fromString and newZeroUid factories all build the 64-bit form, and return a
 * zero id for a null or empty source or key. saveToSP and toJson write a 32-bit id as its unsigned
 * value in a long. The parcel form carries the flag and both numbers.
 */
package sg.bigo.sdk.push;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class UidWrapper implements Parcelable {

    /**
     * Only the field selected by mIs64 is meaningful. The other stays 0 for constructed instances,
     * but parcelling copies all three.
     */
    private boolean mIs64 = false;
    private long mUid64 = 0;
    private int mUid32 = 0;

    private static final String SP_64_SUFFIX = "";

    public UidWrapper(long uid) {
        mIs64 = true;
        this.mUid64 = uid;
    }

    public UidWrapper(int uid) {
        mIs64 = false;
        this.mUid32 = uid;
    }

    public boolean isValid() {
        // Zero is invalid in either form, while a negative 32-bit id such as -1 counts as valid.
        return mIs64 ? (mUid64 != 0L) : (mUid32 != 0);
    }

    public String dbUidString() {
        // A 32-bit id is given unsigned: mUid32 = -1 masks to 4294967295.
        return mIs64 ? String.valueOf(mUid64) : String.valueOf(mUid32 & 0xFFFFFFFFL);
    }

    @NonNull
    public static UidWrapper fromSP(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return newZeroUid();
        }
        try {
            return new UidWrapper(sp.getLong(key + SP_64_SUFFIX, 0));
        } catch (Exception e) {
            PushSdk.logException("bigo-push", "get uid from sp error. key=" + key, e);
            // The mask widens the int to long, so the 64-bit constructor is chosen: -1 becomes
            // 4294967295.
            return new UidWrapper(getUid32(sp, key) & 0xFFFFFFFFL);
        }
    }

    public static UidWrapper fromJson(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) {
            return newZeroUid();
        }
        try {
            // If getLong fails, the retry widens getInt's result with a plain cast, so a negative
            // int stays negative instead of being masked as in fromSP. If both reads fail, the
            // result is a zero id.
            return new UidWrapper(json.getLong(key + SP_64_SUFFIX));
        } catch (Exception e) {
            PushSdk.logException("bigo-push", "get uid from json error. json=" + json + ", key=" + key, e);
            try {
                return new UidWrapper((long) json.getInt(key));
            } catch (JSONException e2) {
                return newZeroUid();
            }
        }
    }

    public static UidWrapper fromString(String uidString) {
        // Null, empty and unparsable text all give a zero id. "12a", for example, throws
        // NumberFormatException, which is logged and caught.
        if (TextUtils.isEmpty(uidString)) {
            return newZeroUid();
        } else {
            try {
                return new UidWrapper(Long.valueOf(uidString));
            } catch (NumberFormatException e) {
                PushSdk.logException("bigo-push", "uid from string error s=" + uidString, e);
                return newZeroUid();
            }
        }
    }

    public void saveToSP(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return;
        }
        // A 32-bit id is stored as its unsigned long, so fromSP reads it back in 64-bit form.
        // Saving int -1 stores 4294967295, which reloads as a 64-bit wrapper that is not equal to
        // the original.
        if (mIs64) {
            // apply writes the in-memory value at once and persists to disk asynchronously.
            sp.edit().putLong(key + SP_64_SUFFIX, mUid64).apply();
        } else {
            sp.edit().putLong(key, mUid32 & 0xFFFFFFFFL).apply();
        }
    }

    public void toJson(JSONObject json, String key) throws JSONException {
        if (json == null || TextUtils.isEmpty(key)) {
            return;
        }
        // Same layout as saveToSP: a 32-bit id goes in as its unsigned long.
        if (mIs64) {
            json.put(key + SP_64_SUFFIX, mUid64);
        } else {
            json.put(key, mUid32 & 0xFFFFFFFFL);
        }
    }

    public boolean isUid64() {
        return mIs64;
    }

    public int uid32() {
        // Callers must check isUid64 first, since asking for the other form throws.
        if (mIs64) {
            throw new IllegalStateException("Get uid 32 from 64 wrapper.");
        } else {
            return mUid32;
        }
    }

    public long uid64() {
        if (!mIs64) {
            throw new IllegalStateException("Get uid 64 from 32 wrapper.");
        } else {
            return mUid64;
        }
    }

    @Override
    public String toString() {
        return mIs64 ? String.valueOf(mUid64) : String.valueOf(mUid32 & 0xFFFFFFFFL);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UidWrapper)) {
            return false;
        }
        UidWrapper uid = (UidWrapper) obj;
        // The form and both numbers are compared, so 32-bit 5 and 64-bit 5 are unequal.
        return mIs64 == uid.mIs64 && mUid64 == uid.mUid64 && mUid32 == uid.mUid32;
    }

    public static UidWrapper newZeroUid() {
        return new UidWrapper(0L);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order (flag, mUid32, mUid64) must match the Parcel constructor.
        parcel.writeInt(mIs64 ? 1 : 0);
        parcel.writeInt(mUid32);
        parcel.writeLong(mUid64);
    }
    public static final Creator<UidWrapper> CREATOR = new Creator<UidWrapper>() {
        @Override
        public UidWrapper createFromParcel(Parcel parcel) {
            return new UidWrapper(parcel);
        }

        @Override
        public UidWrapper[] newArray(int size) {
            return new UidWrapper[size];
        }
    };

    public UidWrapper(Parcel parcel) {
        // Any flag value other than 1 is read as the 32-bit form.
        mIs64 = parcel.readInt() == 1;
        mUid32 = parcel.readInt();
        mUid64 = parcel.readLong();
    }

    /**
     * Tries a long first and keeps its low 32 bits. If the entry is an int, getLong throws; the
     * int is then read and rewritten as its unsigned long so later getLong calls succeed.
     */
    private static int getUid32(SharedPreferences sp, String key) {
        int uid32;
        try {
            // The cast keeps the low 32 bits: a stored 4294967295 becomes -1, which fromSP masks
            // back to 4294967295.
            uid32 = (int) sp.getLong(key, 0);
        } catch (Exception e) {
            // stored as int, migrate to long
            PushSdk.logException("bigo-push", "get long uid from sp, need migrate. key=" + key, e);
            uid32 = sp.getInt(key, 0);
            sp.edit().remove(key).putLong(key, uid32 & 0xFFFFFFFFL).apply();
        }
        return uid32;
    }
}
