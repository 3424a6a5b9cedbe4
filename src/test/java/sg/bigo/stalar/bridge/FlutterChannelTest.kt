package sg.bigo.stalar.bridge

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.dartEnd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.bigo.stalar.LoopbackOnly
import sg.bigo.stalar.MainActivity
import sg.bigo.stalar.R
import sg.bigo.stalar.bridge2.Callback
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.LifecycleBridge
import sg.bigo.stalar.bridge2.PageParams

/** Dart-side calls and replies through the "terra_channel" method channel of the engine that the app's start created. */
@RunWith(RobolectricTestRunner::class)
class FlutterChannelTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun dartAndTheAppsBridgesTalkOverTerraChannel() {
        // Native calls wait until Dart says it runs, and get Dart's reply.
        val seen = ArrayList<MethodCall>()
        MethodChannel(dartEnd, "terra_channel").setMethodCallHandler { call, result ->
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
        MethodChannel(dartEnd, "terra_channel").invokeMethod("terra_channel://initialized", null, Replies())
        bridge.flutterPageDispose(PageParams("/home", "42", null), callback)
        // (The app's start queued a settings update before them.)
        val pages = seen.filter { it.method.startsWith("pigeons://LifecycleBridge/") }
        assertEquals(listOf("pigeons://LifecycleBridge/flutterPageInit", "pigeons://LifecycleBridge/flutterPageDispose"), pages.map { it.method })
        assertEquals(mapOf("routeUrl" to "/home", "pageCode" to "42", "params" to mapOf("tab" to "1")), pages[0].arguments)
        assertEquals(listOf("ok:0", "ok:0"), results)
        // A Dart call reaches the URL bridge and its reply comes back.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dart = MethodChannel(dartEnd, "terra_channel")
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
        // nativeResume removes the launcher's splash.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(main.findViewById<View>(R.id.iv_logo))
        dart.invokeMethod("pigeons://SystemBridge/nativeResume", hashMapOf("code" to 1), Replies())
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(main.findViewById<View>(R.id.iv_logo))
    }
}
