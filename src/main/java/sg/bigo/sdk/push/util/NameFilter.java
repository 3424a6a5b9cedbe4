/*
 * Keeps a static set of package names: a few fixed entries plus the host app's own package, added
 * by init. init must run before contains matches anything beyond null or empty names.
 */
package sg.bigo.sdk.push.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;

public class NameFilter {
    private static HashSet<String> names = new HashSet<String>();

    public static void init(Context context) {
        names.add("");
        names.add("MESSENGER");
        names.add("null");
        names.add("NULL");

        names.add(context.getPackageName());
    }

    public static boolean contains(String pkg) {
        // Null or empty names always match, whether or not init has run.
        if (TextUtils.isEmpty(pkg)) {
            return true;
        }
        return names.contains(pkg);
    }
}
