package sg.bigo.stalar.bridge

import app.settings.data.SettingsData
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.dartEnd
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.LoopbackOnly
import sg.bigo.stalar.component.config.MySettings

/** Dart-side reads of settings and of the host replacements reach the bridges and the replies come back. */
@RunWith(RobolectricTestRunner::class)
class SettingBridgesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    private val dart get() = MethodChannel(dartEnd, "terra_channel")

    @Test
    fun dartReadsSettingsAndHostReplacements() {
        MySettings.updateSettings(SettingsData(JSONObject().put("key_base_web_host_proxy", "https://web.proxy.example"), "1"))
        val replies = Replies()
        dart.invokeMethod("pigeons://SettingBridge/nativeConfigsForKeys",
            hashMapOf("keys" to arrayListOf("key_base_web_host_proxy", "no_such_key", "")), replies)
        assertEquals(listOf(mapOf("configs" to mapOf("key_base_web_host_proxy" to "https://web.proxy.example", "no_such_key" to ""))), replies.got)
        // The web host is replaced only for a whitelisted device.
        replies.got.clear()
        MySettings.updateSettings(SettingsData(JSONObject().put("key_base_web_host_proxy", "https://web.proxy.example")
            .put("key_base_host_proxy_whitelist", """{"device_id":["someone-else"]}"""), "2"))
        dart.invokeMethod("pigeons://HostReplaceBridge/nativeGetWebHostReplace", hashMapOf("x" to 1), replies)
        MySettings.updateSettings(SettingsData(JSONObject()
            .put("key_base_host_proxy_whitelist", """{"device_id":["${DeviceInfo.getDeviceId()}"]}"""), "3"))
        dart.invokeMethod("pigeons://HostReplaceBridge/nativeGetWebHostReplace", hashMapOf("x" to 1), replies)
        assertEquals(listOf(mapOf("host" to ""), mapOf("host" to "https://web.proxy.example")), replies.got)
    }
}
