package sg.bigo.stalar.router

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import java.io.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.common.AppContext
import sg.bigo.kyiv.KyivManager
import sg.bigo.kyiv.bridge2.KyivRouter
import sg.bigo.mobile.android.flutter.terra.Route
import sg.bigo.mobile.android.flutter.terra.Routes
import sg.bigo.stalar.FlutterBaseFragment
import sg.bigo.stalar.FlutterNewActivity
import sg.bigo.stalar.R

/** Pages opened by url: native routes through NativeRouter, Flutter pages in the default container. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NativeRouterTest {
    class DebugPage : Activity()
    class TestPage : Activity()

    private fun route(path: String, page: Class<out Activity>) = object : Route(path) {
        override fun buildIntent(context: Context, args: Serializable?) =
            Intent(context, page).putExtra("args", args)
    }

    @Test
    fun nativeRouteOpensItsActivityAndFlutterPageItsContainer() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        KyivManager.init(app, false, null)
        Routes.setDefaultRoute(object : KyivRouter.Route("") {
            override fun createIntent(context: Context, params: Serializable?) = Intent(context, FlutterNewActivity::class.java)
        })
        NativeRouter.instance.pushRouteItem(route("native://page/test", TestPage::class.java))
        NativeRouter.instance.pushRouteItem(route("native://page/test/route_debug", DebugPage::class.java))

        // A Flutter page opened in a new container: the container shows the url it was given.
        KyivRouter.instance.navigate(app, "flutter://page/login", null, mapOf("openInNewContainer" to true))
        val opened = shadowOf(app).nextStartedActivity
        val host = Robolectric.buildActivity(FlutterNewActivity::class.java, opened).setup().get()
        assertEquals("flutter://page/login", host.containerUrl)
        val page = host.supportFragmentManager.findFragmentById(R.id.flutter) as FlutterBaseFragment
        assertEquals("flutter://page/login", page.flutterUrl)
        assertTrue(page.view!!.parent === host.findViewById<RelativeLayout>(R.id.flutter))

        // The longest registered prefix wins, and the page starts from the top activity.
        NativeRouter.instance.pushFlutterPage("native://page/test/route_debug?from=home", hashMapOf("k" to "v"))
        val debug = shadowOf(host).nextStartedActivity
        assertEquals(DebugPage::class.java.name, debug.component!!.className)
        assertEquals(hashMapOf("k" to "v"), debug.getSerializableExtra("args"))
        NativeRouter.instance.pushFlutterPage("native://page/test/route_test1")
        assertEquals(TestPage::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // An unregistered url opens nothing.
        NativeRouter.instance.pushFlutterPage("native://page/none")
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }
}
