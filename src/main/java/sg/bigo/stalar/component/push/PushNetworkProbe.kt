package sg.bigo.stalar.component.push

import app.log.Logger
import sg.bigo.sdk.push.LogSink

/**
 * Each method forwards tag and msg to the app Logger at the same level and returns its result.
 */
internal class PushNetworkProbe : LogSink {

    override fun debug(tag: String?, msg: String?): Int {
        return Logger.debug(tag, msg)
    }

    override fun error(tag: String?, msg: String?): Int {
        return Logger.error(tag, msg)
    }

    override fun info(tag: String?, msg: String?): Int {
        return Logger.info(tag, msg)
    }
}
