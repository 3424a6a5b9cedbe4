/*
 * PushRegistrar calls this when Mi push is enabled; register has an empty body.
 */
package sg.bigo.sdk.push;

import android.content.Context;

public class MiPushHelper {
    public static void register(Context context) {
    }
}
