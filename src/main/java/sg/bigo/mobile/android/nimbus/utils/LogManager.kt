package sg.bigo.mobile.android.nimbus.utils

/**
 * Holds a replaceable process-wide log sink with five severity levels. The default is LogcatSink,
 * and the field is volatile so that a sink swapped on one thread is seen by the others.
 */
internal object LogManager {

    interface LogSink {
        fun verbose(tag: String, msg: String, tr: Throwable? = null)

        fun debug(tag: String, msg: String, tr: Throwable? = null)

        fun info(tag: String, msg: String, tr: Throwable? = null)

        fun warn(tag: String, msg: String, tr: Throwable? = null)

        fun error(tag: String, msg: String, tr: Throwable? = null)
    }

    @Volatile
    var logger: LogSink = LogcatSink()
}
