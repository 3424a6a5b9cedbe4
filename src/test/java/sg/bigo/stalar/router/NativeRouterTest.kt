package sg.bigo.stalar.router

import android.view.View
import android.widget.RelativeLayout
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.dartEnd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sg.bigo.stalar.FlutterBaseFragment
import sg.bigo.stalar.FlutterNewActivity
import sg.bigo.stalar.LoopbackOnly
import sg.bigo.stalar.R
import sg.bigo.stalar.RouteTestActivity

/** Pages that Flutter opens by url through the app's native router: native routes and Flutter pages in the default container. */
@RunWith(RobolectricTestRunner::class)
class NativeRouterTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    private fun open(url: String, exts: Map<String, Any>?) =
        FlutterBoost.instance().platform().router.openContainer(RuntimeEnvironment.getApplication(), url, null, exts)

    @Test
    fun flutterPagesOpenInTheDefaultContainerAndNativeRoutesTheirPage() {
        val app = RuntimeEnvironment.getApplication()
        open("flutter://page/login", mapOf("openInNewContainer" to true))
        val host = Robolectric.buildActivity(FlutterNewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("flutter://page/login", host.containerUrl)
        val page = host.supportFragmentManager.findFragmentById(R.id.flutter) as FlutterBaseFragment
        assertEquals("flutter://page/login", page.flutterUrl)
        assertTrue(page.view!!.parent === host.findViewById<RelativeLayout>(R.id.flutter))

        // A native route opens one page, whose own route and pushes go to Flutter's router.
        val pushed = ArrayList<Any?>()
        val dart = MethodChannel(dartEnd, "terra_channel")
        dart.setMethodCallHandler { call, result ->
            if (call.method == "pigeons://RouterBridge/flutterPush") pushed.add((call.arguments as Map<*, *>)["url"])
            result.success(null)
        }
        dart.invokeMethod("terra_channel://initialized", null, Replies())
        open("native://page/test/route_test1", null)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(RouteTestActivity::class.java.name, opened.component!!.className)
        val native = Robolectric.buildActivity(RouteTestActivity::class.java, opened).setup().get()
        assertNull(shadowOf(app).nextStartedActivity)
        native.findViewById<View>(R.id.test1)!!.performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("native://page/test/route_test1", "flutter://page/Goodsdetail"), pushed)
    }
}
