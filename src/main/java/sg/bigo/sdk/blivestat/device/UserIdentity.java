/*
 * Holds the last recorded uid, 64-bit uid and user id, plus a seed, in static fields, and compares
 * them with the live values in StatConfig's app info. hasIdentityChanged detects drift, and
 * updateIdentity copies the live values in. getIdentityKey and getHashBucket derive a string key
 * and a 0..99 bucket from the live identity.
 */
package sg.bigo.sdk.blivestat.device;

import android.text.TextUtils;

import sg.bigo.sdk.blivestat.ad.StatConfig;
import sg.bigo.sdk.blivestat.state.IntervalConfig;

public class UserIdentity {
    private static int uid;
    private static long uid64;
    private static String userId;
    private static int seed;

    /**
     * Only non-zero or non-empty live values can signal a change; a value dropping to zero or
     * empty does not by itself count.
     */
    public static boolean hasIdentityChanged() {
        int newUid = StatConfig.getConfig().getAppInfo().getUid();
        long newUid64 = StatConfig.getConfig().getAppInfo().getUid64();
        String newUserId = StatConfig.getConfig().getAppInfo().getUserId();
        return (newUid != 0 && newUid != uid)
                || (newUid64 != 0 && newUid64 != uid64)
                || (!TextUtils.isEmpty(newUserId) && !newUserId.equals(userId));
    }

    public static void updateIdentity() {
        setIdentity(StatConfig.getConfig().getAppInfo().getUid(), StatConfig.getConfig().getAppInfo().getUid64(), StatConfig.getConfig().getAppInfo().getUserId());
    }

    public static String getUserId() {
        return userId;
    }

    public static long getUid64() {
        return uid64;
    }

    public static int getUid() {
        return uid;
    }

    public static int getSeed() {
        return seed;
    }

    public static void setUid(int uid) {
        UserIdentity.uid = uid;
    }

    public static void setIdentity(int uid, long uid64, String userId) {
        UserIdentity.uid = uid;
        UserIdentity.uid64 = uid64;
        UserIdentity.userId = userId;
    }

    /**
     * The % result keeps the sign of hashCode, giving -99..99, and abs folds it into 0..99; for
     * example, -1234 gives -34 and then 34. An empty key yields 0.
     */
    public static int getHashBucket() {
        String ide = getIdentityKey();
        if (!TextUtils.isEmpty(ide)) {
            return Math.abs(ide.hashCode() % 100);
        }
        return 0;
    }

    public static void setSeed(int seed) {
        UserIdentity.seed = seed;
    }

    public static void setUid64(long uid64) {
        UserIdentity.uid64 = uid64;
    }

    public static void setUserId(String userId) {
        UserIdentity.userId = userId;
    }

    /**
     * Reads the live config, not the cached fields. For the listed interval values the order is
     * user id, then uid64, then uid; otherwise uid comes before user id and uid64 is ignored. An
     * empty result means no identity.
     */
    public static String getIdentityKey() {
        int uid = StatConfig.getConfig().getAppInfo().getUid();
        String uname = StatConfig.getConfig().getAppInfo().getUserId();
        int interval = IntervalConfig.getInterval();
        if (interval == 62 || interval == 77 || interval == 86 || interval == 93
                || interval == 82) {
            long uid64 = StatConfig.getConfig().getAppInfo().getUid64();
            if (!TextUtils.isEmpty(uname)) {
                return uname;
            }
            if (uid64 != 0L) {
                return String.valueOf(uid64);
            }
            if (uid != 0) {
                // Masking reads the int uid as unsigned, so -1 becomes "4294967295".
                return String.valueOf(((long) uid) & 4294967295L);
            }
            return "";
        } else if (uid != 0) {
            return String.valueOf(((long) uid) & 4294967295L);
        } else {
            if (!TextUtils.isEmpty(uname)) {
                return uname;
            }
            return "";
        }
    }
}
