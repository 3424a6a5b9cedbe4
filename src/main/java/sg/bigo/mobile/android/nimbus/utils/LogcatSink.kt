package sg.bigo.mobile.android.nimbus.utils

import android.util.Log
import sg.bigo.mobile.android.nimbus.utils.LogManager.LogSink

/**
 * Implements LogSink by forwarding each level to the matching android.util.Log method (verbose to
 * Log.v, warn to Log.w and so on), passing the tag, message and optional throwable through
 * unchanged.
 */
class LogcatSink : LogSink {
  override fun verbose(tag: String, msg: String, throwable: Throwable?) {
    Log.v(tag, msg, throwable)
  }

  override fun warn(tag: String, msg: String, throwable: Throwable?) {
    Log.w(tag, msg, throwable)
  }

  override fun error(tag: String, msg: String, throwable: Throwable?) {
    Log.e(tag, msg, throwable)
  }

  override fun info(tag: String, msg: String, throwable: Throwable?) {
    Log.i(tag, msg, throwable)
  }

  override fun debug(tag: String, msg: String, throwable: Throwable?) {
    Log.d(tag, msg, throwable)
  }
}
