/*
 * Adapts the split-install library's logger to SLog. Debug and info messages both go to SLog.warn,
 * and errors go to SLog.assertLog together with their throwable.
 */
package sg.bigo.stalar.init.unit

import sg.bigo.mobile.android.aab.utils.AabLog
import sg.bigo.stalar.util.SLog

object AabLogger : AabLog.Logger {
    override fun debug(tag: String?, text: String?) {
        SLog.warn(tag, text)
    }

    override fun info(tag: String?, text: String?) {
        SLog.warn(tag, text)
    }

    override fun error(tag: String?, text: String?, t: Throwable?) {
        SLog.assertLog(tag, text, t)
    }
}
