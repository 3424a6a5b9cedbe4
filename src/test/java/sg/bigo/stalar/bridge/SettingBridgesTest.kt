package sg.bigo.stalar.bridge

import android.app.Application
import app.settings.SettingsManager
import app.settings.core.ContextHolder
import app.settings.fetch.SettingsFetcherBuilder
import app.settings.fetch.SettingsRequest
import app.settings.data.SettingsData
import io.flutter.plugin.common.LoopbackMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sg.bigo.common.AppContext
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.component.config.MySettings
import sg.bigo.terra.terra_channel.TerraChannel

/** Dart-side reads of settings and of the host replacements reach the bridges and the replies come back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingBridgesTest {
    private lateinit var dart: MethodChannel

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        ContextHolder.init(app)
        // Settings are stored in shared preferences; nothing is fetched (the executor drops tasks).
        SettingsManager.setConfigProvider(SettingsFetcherBuilder().apply {
            setContext(app)
            setRequest(SettingsRequest())
            setExecutor { }
        }.build())
        val loop = LoopbackMessenger()
        TerraChannel.attach(loop.platform)
        dart = MethodChannel(loop.dart, "terra_channel")
    }

    @Test
    fun dartReadsSettingsForKeys() {
        SettingBridgeImpl()
        MySettings.updateSettings(SettingsData(JSONObject().put("key_base_web_host_proxy", "https://web.proxy.example"), "1"))
        val replies = Replies()
        dart.invokeMethod("pigeons://SettingBridge/nativeConfigsForKeys",
            hashMapOf("keys" to arrayListOf("key_base_web_host_proxy", "no_such_key", "")), replies)
        assertEquals(listOf(mapOf("configs" to mapOf("key_base_web_host_proxy" to "https://web.proxy.example", "no_such_key" to ""))), replies.got)
    }

    @Test
    fun hostReplacementOnlyForWhitelistedDevice() {
        HostReplaceBridgeImpl()
        val replies = Replies()
        MySettings.updateSettings(SettingsData(JSONObject().put("key_base_web_host_proxy", "https://web.proxy.example")
            .put("key_base_host_proxy_whitelist", """{"device_id":["someone-else"]}"""), "1"))
        dart.invokeMethod("pigeons://HostReplaceBridge/nativeGetWebHostReplace", hashMapOf("x" to 1), replies)
        MySettings.updateSettings(SettingsData(JSONObject()
            .put("key_base_host_proxy_whitelist", """{"device_id":["${DeviceInfo.getDeviceId()}"]}"""), "2"))
        dart.invokeMethod("pigeons://HostReplaceBridge/nativeGetWebHostReplace", hashMapOf("x" to 1), replies)
        assertEquals(listOf(mapOf("host" to ""), mapOf("host" to "https://web.proxy.example")), replies.got)
    }
}
