/*
 * Wraps native signing and challenge routines. On first load the class invokes the configured
 * callback with an empty array, then hands any stored context, client version and app id to native
 * code.
 */
package sg.bigo.sdk.exchangekey;

import android.content.Context;

public class SignUtil {

    private static native void setContext(Context context);
    private static native void setAppId(int appId);
    private static native void setClientVersion(int version);
    public static native byte[] sign3(byte[] params);
    public static native byte[] getChallenge(byte[] challenge);

    public static native void setTestEnv();
    static {
        SignConfig.callback.invoke(new String[]{});
        Context context = SignConfig.getContext();
        if (context != null) {
            setContext(context);
            // Drops SignConfig's reference once native code has the context. Version and app id
            // are passed only when a context was set.
            SignConfig.setContext(null);
            setClientVersion(SignConfig.getClientVersion());
            setAppId(SignConfig.getAppId());
        }
    }
}
