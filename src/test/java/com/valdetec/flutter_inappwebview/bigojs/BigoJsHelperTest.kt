package com.valdetec.flutter_inappwebview.bigojs

import android.Manifest
import android.app.Activity
import android.os.Looper
import io.flutter.plugin.common.LoopbackMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.web.base.BigoBaseWebView
import sg.bigo.web.callback.DomainWhitelist
import sg.bigo.web.jsbridge.core.JsBridgeImpl

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BigoJsHelperTest {

    private class Ignore : MethodChannel.Result {
        override fun success(result: Any?) = Unit
        override fun error(code: String?, msg: String?, details: Any?) = Unit
        override fun notImplemented() = Unit
    }

    @Test
    fun handlerAddedFromDartAnswersThePageThroughDartUntilRemoved() {
        DomainWhitelist.getInstance().apply { setEnabled(true); addAllowedDomains("birch.example") }
        val webView = BigoBaseWebView(RuntimeEnvironment.getApplication())
        val loop = LoopbackMessenger()
        val dartSaw = ArrayList<String>()
        MethodChannel(loop.dart, "bigojs").setMethodCallHandler { call, result ->
            dartSaw += call.arguments as String
            result.success("""{"coupon":"A1"}""")
        }
        val helper = BigoJsHelper(webView, MethodChannel(loop.platform, "bigojs"))
        val bridge = shadowOf(webView).getJavascriptInterface("bgo_bridge") as JsBridgeImpl
        fun pageCall(id: String): JSONObject {
            webView.loadUrl("https://www.birch.example/shop")
            bridge.postMessageToNative("""{"method":"getCoupon","id":"$id","params":{"sku":9}}""")
            shadowOf(Looper.getMainLooper()).idle()
            val js = shadowOf(webView).lastLoadedUrl
            return JSONObject(js.substring("javascript:window.postMessageByNative('".length, js.length - 2))
        }

        helper.handleMethodCall(MethodCall("addBigoJavaScriptHandler", """{"name":"getCoupon"}"""), Ignore())
        assertEquals("A1", pageCall("c1").getJSONObject("result").getString("coupon"))
        val toDart = JSONObject(dartSaw.single())
        assertEquals("getCoupon", toDart.getString("name"))
        assertEquals(9, toDart.getJSONObject("data").getInt("sku"))

        helper.handleMethodCall(MethodCall("removeBigoJavaScriptHandler", """{"name":"getCoupon"}"""), Ignore())
        assertEquals(102, pageCall("c2").getJSONObject("error").getInt("code"))
    }

    @Test
    fun cameraPermissionRequestAsksForTheCamera() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CameraPermissionHelper().requestCameraPermission(activity)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        assertEquals(CameraPermissionHelper.REQUEST_CODE, request.requestCode)
    }
}
