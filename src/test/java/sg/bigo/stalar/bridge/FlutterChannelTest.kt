package sg.bigo.stalar.bridge

import android.app.Activity
import android.app.Application
import android.content.Intent
import io.flutter.plugin.common.LoopbackMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.common.AppContext
import sg.bigo.stalar.bridge2.Callback
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.LifecycleBridge
import sg.bigo.stalar.bridge2.PageParams
import sg.bigo.terra.terra_channel.TerraChannel

/** Dart-side calls and replies through the "terra_channel" method channel, encoded as the engine does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlutterChannelTest {
    @Test
    fun dartCallOnPigeonChannelReachesUrlBridgeAndReplyComesBack() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loop = LoopbackMessenger()
        UrlBridgeImpl()
        TerraChannel.attach(loop.platform)
        val dart = MethodChannel(loop.dart, "terra_channel")
        val replies = Replies()
        dart.invokeMethod("pigeons://WebViewBridge/nativeOpenIntent",
            hashMapOf("url" to "intent://item/7#Intent;scheme=stalar;component=com.other/.Steal;launchFlags=0x3;end"), replies)
        dart.invokeMethod("pigeons://WebViewBridge/nativeOpenIntent", hashMapOf<String, Any>(), replies)
        dart.invokeMethod("pigeons://WebViewBridge/nativeUnknown", null, replies)
        assertEquals(listOf(mapOf("resCode" to 0L, "errMsg" to ""), "error:-1:parse res error",
            "error:-5:Not Register pigeons://WebViewBridge/nativeUnknown"), replies.got)
        // The parsed intent goes out as a browsable implicit intent: no component, no URI grants.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("stalar://item/7", started.dataString)
        assertNull(started.component)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals(0, started.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
    }

    @Test
    fun pageLifecycleWaitsForDartAndGetsItsReply() {
        val loop = LoopbackMessenger()
        TerraChannel.attach(loop.platform)
        val seen = ArrayList<MethodCall>()
        MethodChannel(loop.dart, "terra_channel").setMethodCallHandler { call, result ->
            seen.add(call)
            result.success(hashMapOf("resCode" to 0))
        }
        val results = ArrayList<String>()
        val callback = object : Callback<DefaultRes> {
            override fun success(value: DefaultRes) { results.add("ok:${value.resCode}") }
            override fun onError(message: String?, code: Int) { results.add("error:$code") }
        }
        val bridge = object : LifecycleBridge() {}
        bridge.flutterPageInit(PageParams("/home", "42", hashMapOf("tab" to "1")), callback)
        assertTrue(seen.isEmpty())
        // Dart reports it is running; the queued call goes out then.
        MethodChannel(loop.dart, "terra_channel").invokeMethod("terra_channel://initialized", null, Replies())
        bridge.flutterPageDispose(PageParams("/home", "42", null), callback)
        assertEquals(listOf("pigeons://LifecycleBridge/flutterPageInit", "pigeons://LifecycleBridge/flutterPageDispose"), seen.map { it.method })
        assertEquals(mapOf("routeUrl" to "/home", "pageCode" to "42", "params" to mapOf("tab" to "1")), seen[0].arguments)
        assertEquals(listOf("ok:0", "ok:0"), results)
    }
}
