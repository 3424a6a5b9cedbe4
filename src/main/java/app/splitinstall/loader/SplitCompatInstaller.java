/*
 * Applies SplitCompat to a context so installed split code and resources can be reached through
 * it. It uses installActivity for Activities and install otherwise, and logs the time taken in
 * milliseconds; a null context is ignored.
 */
package app.splitinstall.loader;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.splitcompat.SplitCompat;

import sg.bigo.mobile.android.aab.utils.AabLog;

public class SplitCompatInstaller {

    public static void installSplitCompat(Context context) {
        if (context != null) {
            long time = System.currentTimeMillis();
            if (context instanceof Activity) {
                SplitCompat.installActivity(context);
            } else {
                SplitCompat.install(context);
            }
            AabLog.info(context.toString() + " call BigoSplitCompat.install() cost " + (System.currentTimeMillis() - time) + " ms");
        }
    }

}
