/*
 * A process-wide holder for the crash listener, a timestamp, the bitness and a map of named
 * parameters. Parameters are added once with putParam and read through the static getters. The
 * getters fall back to an empty string or zero when a key is absent or mapped to null.
 */
package sg.bigo.crashreporter.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CrashManager {

    public static final String[] KEYS = new String[]{"USER_AGENT", "APP_ID", "UPLOAD_URL_PREFIX", "SDK_VERSION"};

    /**
     * A lazy holder: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        static CrashManager INSTANCE = new CrashManager();
    }

    private long timestamp;
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public interface CrashListener {
        void onUncaughtException(Thread t, Throwable e);

        void onAnr(final Map<String, String> params);

        void onNativeCrash(final Map<String, String> params, String crashThreadName);

        void onCrash(int type, @Nullable Throwable error, @NonNull Map<String, String> params);
    }

    public static CrashManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static String getUploadUrlPrefix() {
        return isParamMissing("UPLOAD_URL_PREFIX") ? "" : (String) getInstance().getParam("UPLOAD_URL_PREFIX");
    }

    public static String getSdkVersion() {
        return isParamMissing("SDK_VERSION") ? "" : (String) getInstance().getParam("SDK_VERSION");
    }

    public static int getAppId() {
        // The cast unboxes the stored object, so APP_ID must be stored as an Integer; any other
        // type throws ClassCastException.
        return isParamMissing("APP_ID") ? 0 : (int) getInstance().getParam("APP_ID");
    }

    public static String getUserAgent() {
        return isParamMissing("USER_AGENT") ? "" : (String) getInstance().getParam("USER_AGENT");
    }

    /**
     * Starts at 32. formatUnsigned masks negative addresses to their low 32 bits unless this value
     * is 64.
     */
    private int bitness = 32;
    private CrashListener listener;
    private Map<String, Object> customParams = new LinkedHashMap<>();

    private CrashManager() {
    }

    public int getBitness() {
        return bitness;
    }

    public CrashListener getListener() {
        return listener;
    }

    public void putParam(String key, Object value) {
        // The first write wins: a later put for an existing key is ignored, even when that key
        // maps to null.
        if (!customParams.containsKey(key)) {
            customParams.put(key, value);
        }
    }

    public static boolean isParamMissing(String key) {
        return getInstance().getParam(key) == null;
    }

    public Object getParam(String key) {
        // An absent key and a key mapped to null both give null, so isParamMissing treats them
        // alike.
        return customParams.containsKey(key) ? customParams.get(key) : null;
    }

    public void setListener(CrashListener listener) {
        this.listener = listener;
    }
}
