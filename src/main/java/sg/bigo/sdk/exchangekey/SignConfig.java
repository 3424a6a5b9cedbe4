/*
 * Holds static settings that SignUtil's static initializer reads once when that class loads: a
 * callback it invokes first, and the context, client version and app id it passes to native code.
 */
package sg.bigo.sdk.exchangekey;

import android.content.Context;

public class SignConfig {
    private static Context context;
    private static int clientVersion;
    private static int appId;
    static ArrayCallback callback;

    public static Context getContext() {
        return context;
    }

    public static int getClientVersion() {
        return clientVersion;
    }

    /**
     * Call this before SignUtil is first touched, because SignUtil's initializer invokes callback
     * with no null check.
     */
    public static void configure(ArrayCallback callback, int appId, int clientVersion) {
        SignConfig.callback = callback;
        SignConfig.appId = appId;
        SignConfig.clientVersion = clientVersion;
    }

    public static int getAppId() {
        return appId;
    }

    public static void setContext(Context context) {
        SignConfig.context = context;
    }

    public interface ArrayCallback {
        void invoke(String[] names);
    }
}
