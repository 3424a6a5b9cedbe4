/*
 * PushRegistrar calls this when Oppo push is enabled; register only logs a disabled notice.
 */
package sg.bigo.sdk.push;

import android.content.Context;

public class OppoPushHelper {
    public static void register(Context context) {
        PushSdk.logInfo("bigo-push", "[disable] registerOppoPush");
    }
}
