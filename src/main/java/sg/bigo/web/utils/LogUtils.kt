package sg.bigo.web.utils

import app.log.Logger

private const val TAG = "BigoWebSDK"

fun logInfo(msg: String) {
  Logger.info(TAG, msg)
}

fun logError(msg: String) {
  Logger.error(TAG, msg)
}
