package sg.bigo.mobile.android.flutter.terra

import android.app.Application
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.LoopbackMessenger
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sg.bigo.common.AppContext
import sg.bigo.kyiv.KyivPlugin
import sg.bigo.mobile.android.flutter.terra.module.TerraKVStoreModule
import sg.bigo.mobile.android.flutter.terra.module.TerraKVStoreModuleDelegate

/** The TerraKVStore module, called as "TerraKVStore/<method>" over the kyiv channel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TerraKVStoreTest {

    @Test
    fun valuesAreStoredPerGroupAndDoublesKeepTheirBits() {
        AppContext.init(RuntimeEnvironment.getApplication())
        TerraKVStoreModuleDelegate(TerraKVStoreModule()).register()
        val loop = LoopbackMessenger()
        KyivPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(loop.platform))
        val dart = MethodChannel(loop.dart, "kyiv")
        val got = ArrayList<Any?>()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { got.add(result) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { got.add("error:$errorCode") }
            override fun notImplemented() { got.add("notImplemented") }
        }
        fun call(method: String, vararg args: Pair<String, Any?>) = dart.invokeMethod("TerraKVStore/$method", mapOf(*args), result)

        call("putInt", "name" to "user", "key" to "n", "value" to 5)
        call("putDouble", "name" to "user", "key" to "d", "value" to 0.1)
        call("putString", "name" to "other", "key" to "n", "value" to "x")
        got.clear()
        call("getInt", "name" to "user", "key" to "n")
        call("getDouble", "name" to "user", "key" to "d")
        call("getString", "name" to "other", "key" to "n")
        call("contains", "name" to "user", "key" to "d")
        call("remove", "name" to "user", "key" to "d")
        call("contains", "name" to "user", "key" to "d")
        call("clear", "name" to "other")
        call("getString", "name" to "other", "key" to "n")
        call("getBool", "name" to "", "key" to "n")
        call("nothing")

        assertEquals(listOf(5, 0.1, "x", true, null, false, null, null, null, "notImplemented"), got)
        assertEquals(5, RuntimeEnvironment.getApplication().getSharedPreferences("terra.user", 0).getInt("n", 0))
    }
}
