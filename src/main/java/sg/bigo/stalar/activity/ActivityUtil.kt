/*
 * Exposes requireActivity as a JVM static method whose body leaves the activity untouched.
 */
package sg.bigo.stalar.activity

import android.app.Activity

@Suppress("FunctionName")
object ActivityUtil {
    @JvmStatic
    fun requireActivity(activity: Activity) {
    }

}
