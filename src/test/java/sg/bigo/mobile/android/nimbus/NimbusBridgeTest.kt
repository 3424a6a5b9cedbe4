package sg.bigo.mobile.android.nimbus

import android.os.Looper
import android.webkit.WebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.mobile.android.nimbus.engine.webview.WebViewJsBridge
import sg.bigo.mobile.android.nimbus.jsbridge.BridgeController
import sg.bigo.mobile.android.nimbus.jsbridge.JSRequest
import sg.bigo.mobile.android.nimbus.jsbridge.JSRequestHandler
import sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke.SdkVersionMethod
import sg.bigo.web.jsbridge.core.BridgeResponse
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.JsResponder
import sg.bigo.web.jsbridge.core.NativeObservable

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NimbusBridgeTest {

    /** A page controller for the test: one method table, pages on "birch.example" allowed. */
    private class PageController(private val url: String) : JSRequestHandler(), BridgeController {
        val methods = HashMap<String, JsBridgeHandler>()
        val rejected = ArrayList<Int>()
        override fun checkPermission(request: JSRequest) = url.startsWith("https://birch.example/")
        override fun currentUrl() = url
        override fun invokeNativeMethod(request: JSRequest, callback: JsResponder) {
            methods[request.methodName]?.handle(request.params, callback)
                ?: callback.reject(BridgeResponse.methodNotFound(request.methodName))
        }
        override fun addObservable(request: JSRequest, callback: JsResponder) = Unit
        override fun removeObservable(request: JSRequest, callback: JsResponder) = Unit
        override fun onJSRequestRejectHook(request: JSRequest, errorMessage: BridgeResponse) { rejected += errorMessage.code }
        override fun addNativeMethod(method: JsBridgeHandler) { methods[method.methodName] = method }
        override fun addNativeObservable(observable: NativeObservable) = Unit
        override fun <T : JsBridgeHandler> findMethod(clazz: Class<T>): T? = null
    }

    private fun call(pageUrl: String, message: String): Pair<JSONObject, List<Int>> {
        val webView = WebView(RuntimeEnvironment.getApplication())
        val controller = PageController(pageUrl).apply { addNativeMethod(SdkVersionMethod()) }
        WebViewJsBridge(webView).apply { setController(controller) }.postMessageToNative(message)
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(webView).lastLoadedUrl
        val prefix = "javascript:window.postMessageByNative('"
        assertEquals(prefix, script.substring(0, prefix.length))
        return JSONObject(script.substring(prefix.length, script.length - 2)) to controller.rejected
    }

    @Test
    fun pageCallReachesNativeMethodAndIsAnswered() {
        val (reply, rejected) = call("https://birch.example/a", """{"method":"sdkVersion","id":"7","params":{}}""")
        assertEquals("7", reply.getString("id"))
        assertEquals("1.0.0", reply.getJSONObject("result").getString("value"))
        assertEquals(emptyList<Int>(), rejected)
    }

    @Test
    fun pageOffTheAllowedHostIsDenied() {
        val (reply, rejected) = call("https://elm.example/", """{"method":"sdkVersion","id":"8","params":{}}""")
        assertEquals(103, reply.getJSONObject("error").getInt("code"))
        assertEquals(listOf(103), rejected)
    }

    @Test
    fun unknownMethodIsAnsweredWith102() {
        val (reply, _) = call("https://birch.example/", """{"method":"nope","id":"9","params":{}}""")
        assertEquals(102, reply.getJSONObject("error").getInt("code"))
    }
}
