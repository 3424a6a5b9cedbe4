/*
 * Keeps the Vivo push entry points as methods that only log a disabled message; neither method
 * uses its context.
 */
package sg.bigo.sdk.push;

import android.content.Context;

public class VivoPushDisabled {

    public static void turnOnVivoPush(Context context) {
        PushSdk.logInfo("bigo-push", "[disable] turnOnVivoPush");
    }

    public static void registerVivoPush(Context context){
        PushSdk.logInfo("bigo-push", "[disable] regisiterVivoPush");
    }
}
