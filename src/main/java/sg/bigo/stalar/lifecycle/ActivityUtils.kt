/*
 * Builds a per-instance activity label, class name plus hex identity hash, or "" for null.
 */
package sg.bigo.stalar.lifecycle

import android.app.Activity

object ActivityUtils {

    fun getActivityName(activity: Activity?): String {
        activity?.let {
            // Example: a MainActivity instance whose hashCode is 0x1a2b yields
            // "com.example.MainActivity@1a2b".
            return "${it::class.java.name}@${Integer.toHexString(it.hashCode())}"
        }
        return ""
    }
}
