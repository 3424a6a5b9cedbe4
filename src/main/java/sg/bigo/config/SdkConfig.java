package sg.bigo.config;

import android.content.Context;

public class SdkConfig {
    private boolean initialized;        // 标记是否已初始化过
    private int uid;
    private Context context;

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and class
     * initialisation makes that thread safe.
     */
    private static class InstanceHolder {
        private static final SdkConfig instance = new SdkConfig();
    }

    public static SdkConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Fails fast instead of returning null, so callers need no null check.
     */
    public static Context getContext() {
        if (getInstance().context == null) {
            throw new IllegalStateException("context must not null.should call init() first");
        }
        return getInstance().context;
    }

    public boolean isInitialized() {
        if (initialized) {
            return true;
        }
        // Re-reads the flag under the class lock when the unlocked read sees false.
        synchronized (SdkConfig.class) {
            return initialized;
        }
    }

    public int getUid() {
        return uid;
    }

    /**
     * Keeps the app context and the signed-in uid (0 when none) that the store's files and AB keys
     * are named by; set under the class lock that isInitialized reads.
     */
    public static void init(Context context, int uid) {
        synchronized (SdkConfig.class) {
            getInstance().context = context;
            getInstance().uid = uid;
            getInstance().initialized = true;
        }
    }

    private SdkConfig() {

    }

}
