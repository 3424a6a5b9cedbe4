/*
 * Puts values into a JSONObject while catching JSONException, which is logged at debug level
 * through LogManager.logger and not rethrown. It also converts between JSONObject and a
 * String-to-String map, and toJSONObject passes each entry through the catching put.
 */
package sg.bigo.mobile.android.nimbus.utils

import org.json.JSONException
import org.json.JSONObject

/**
 * 安全地写入值， 如果出现异常则吞异常
 */
fun JSONObject.putSafely(key: String, value: Boolean) {
  try {
    this.put(key, value)
  } catch (e: JSONException) {
    LogManager.logger.debug("Nimbus_JSONUtils", "put json data failed, key: $key, value: $value, msg: ${e.message}", null)
  }
}

fun JSONObject.putSafely(key: String, value: Int) {
  try {
    this.put(key, value)
  } catch (e: JSONException) {
    LogManager.logger.debug("Nimbus_JSONUtils", "put json data failed, key: $key, value: $value, msg: ${e.message}", null)
  }
}

fun JSONObject.putSafely(key: String, value: Long) {
  try {
    this.put(key, value)
  } catch (e: JSONException) {
    LogManager.logger.debug("Nimbus_JSONUtils", "put json data failed, key: $key, value: $value, msg: ${e.message}", null)
  }
}

/**
 * Catches the JSONException that JSONObject.put can throw, for example for a non-finite number, so
 * callers never see it.
 */
fun JSONObject.putSafely(key: String, value: Any) {
  try {
    this.put(key, value)
  } catch (e: JSONException) {
    LogManager.logger.debug("Nimbus_JSONUtils", "put json data failed, key: $key, value: $value, msg: ${e.message}", null)
  }
}

fun JSONObject.toMap(): Map<String, String> {
  val map = mutableMapOf<String, String>()

  keys().forEach {
    // Values that are not strings are turned into their string form. Keys whose value reads as
    // empty are left out, so {"a":"","b":1} gives {b=1}.
    val value = optString(it, "")
    if (value.isEmpty()) {
      return@forEach
    }

    map[it] = value
  }

  return map
}

/**
 * A round trip through toMap loses any entry whose value is an empty string.
 */
fun Map<String, String>.toJSONObject(): JSONObject = JSONObject()
    .also { json -> forEach{ json.putSafely(it.key, it.value) }  }
