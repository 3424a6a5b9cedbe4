/*
 * Provides requestToken as a static entry point; its context argument goes unused.
 */
package sg.bigo.sdk.push;

import android.content.Context;

// Does nothing but log.
public class TokenRequester {

    public static void requestToken(Context context) {
        PushSdk.logInfo("bigo-push", "requestToken do nth");
    }
}
