/*
 * Decides whether this device may use host-proxy settings by matching its device id or Android id
 * against a JSON whitelist read from MySettings. The two getters return their configured proxy
 * string only when that check passes, and an empty string otherwise. Each getter call reads and
 * parses the whitelist again, so nothing is cached between calls.
 */
package sg.bigo.stalar.http

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONObject
import sg.bigo.common.AppContext
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.component.config.MySettings
import sg.bigo.stalar.device.DeviceIdUtils
import sg.bigo.stalar.util.SLog

/**
 * Description:获取HostProxy配置
 */
object HostProxy {
   /**
    * The whitelist is a JSON object with optional "device_id" and "android_id" arrays, and the
    * first matching entry returns true. For example, {"android_id":["abc"]} on a device whose
    * Android id is "abc" skips the missing device_id array and matches in the second loop; entries
    * that are not strings are skipped.
    */
   private fun isWhitelisted(): Boolean {
        val config = MySettings.hostProxyWhitelist

        // A null or empty setting means no device is whitelisted, so both getters return "".
        if (TextUtils.isEmpty(config)) {
            SLog.warn("HostProxy", "HostProxyWhitelist is empty!")
            return false
        }
        // Text that is not a JSON object throws in the JSONObject constructor; the exception is
        // logged and the method falls through to false.
        try {
            val json = JSONObject(config)
            val deviceIds = json.optJSONArray("device_id")
            val androidIds = json.optJSONArray("android_id")
            if (deviceIds != null) {
                var i = 0
                val size = deviceIds.length()
                while (i < size) {
                    val deviceId = deviceIds[i]
                    // deviceId is a non-null String here, so a null device id never matches.
                    if (deviceId is String && TextUtils.equals(deviceId, DeviceInfo.getDeviceId())) {
                        return true
                    }
                    i++
                }
            }
            if (androidIds != null) {
                var i = 0
                val size = androidIds.length()
                while (i < size) {
                    val androidId = androidIds[i]
                    if (androidId is String && TextUtils.equals(androidId, DeviceIdUtils.getAndroidId(AppContext.getContext()))) {
                        return true
                    }
                    i++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SLog.assertLog("HostProxy", "HostProxyWhitelist parse error!", e)
        }
        return false
    }

    val webViewHostProxy: String
        get() {
            // The whitelist check comes first, so a non-whitelisted device never reads or logs the
            // proxy config.
            val whitelisted = isWhitelisted()
            if (!whitelisted) {
                return ""
            }
            val config = MySettings.webViewHostProxyConfig
            SLog.warn("HostProxy", "getWebViewHostProxy config:$config")
            // Both branches return the config unchanged, so callers get "" both for an unset
            // config and for a device that is not whitelisted, and cannot tell the two apart.
            return if (config.isEmpty()) {
                ""
            } else config
        }

    val apiHostProxy: String
        get() {
            // Same gate as webViewHostProxy, using the API host replace setting instead.
            val whitelisted = isWhitelisted()
            if (!whitelisted) {
                return ""
            }
            val config = MySettings.apiHostReplaceConfig
            SLog.warn("HostProxy", "getApiHostProxy config:$config")
            return if (config.isEmpty()) {
                ""
            } else config
        }
}
