/*
 * Looks up settings values for a list of keys sent by the host and returns them as one
 * key-to-value map.
 */
package sg.bigo.stalar.bridge

import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.SettingBridge
import sg.bigo.stalar.bridge2.SettingsConfigsReq
import sg.bigo.stalar.bridge2.SettingsConfigsRes
import sg.bigo.stalar.component.config.MySettings
import sg.bigo.stalar.util.SLog

class SettingBridgeImpl : SettingBridge() {
    override fun configsForKeys(
        request: SettingsConfigsReq,
        callback: HostCallback<SettingsConfigsRes>
    ) {
        val result = HashMap<String, String>()
        // A null key list gives an empty map, and null or empty keys are skipped. A missing
        // setting maps to an empty string, and a repeated key writes the same entry again. For
        // keys ["a", "", null] the result holds only "a".
        request.keys?.forEach { key ->
            if (!key.isNullOrEmpty()) {
                val value: String = MySettings.get(key) ?: ""
                result[key] = value
                SLog.debug(TAG, "nativeConfigsForKeys, key=$key,value=$value")
            }
        }
        callback.success(SettingsConfigsRes(result))
    }

    companion object {
        private const val TAG = "SettingBridge"
    }
}
