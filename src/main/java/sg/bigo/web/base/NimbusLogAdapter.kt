package sg.bigo.web.base

import app.log.Logger
import sg.bigo.mobile.android.nimbus.utils.LogManager

/**
 * Sends Nimbus's logs to the app's log (app.log.Logger), each at its own level.
 */
internal class NimbusLogAdapter : LogManager.LogSink {
    override fun verbose(tag: String, msg: String, tr: Throwable?) {
        Logger.verbose(tag, msg, tr)
    }

    override fun debug(tag: String, msg: String, tr: Throwable?) {
        Logger.debug(tag, msg, tr)
    }

    override fun info(tag: String, msg: String, tr: Throwable?) {
        Logger.info(tag, msg, tr)
    }

    override fun warn(tag: String, msg: String, tr: Throwable?) {
        Logger.warn(tag, msg, tr)
    }

    override fun error(tag: String, msg: String, tr: Throwable?) {
        Logger.error(tag, msg, tr)
    }
}
