package sg.bigo.stalar.router

import android.app.Activity
import android.content.Context
import sg.bigo.kyiv.bridge2.KyivRouter
import sg.bigo.mobile.android.flutter.terra.Route
import sg.bigo.stalar.bridge.BridgeRegistry
import sg.bigo.stalar.bridge2.RouterParams

/**
 * Routes registered here open native pages through KyivRouter (the route with the longest matching
 * prefix builds the Intent); pushes go to Flutter's router.
 */
class NativeRouter private constructor() {

    fun pushRouteItem(route: Route) {
        KyivRouter.register(route)
    }

    fun pushFlutterPage(url: String, params: HashMap<String, String>? = null) {
        BridgeRegistry.getHostBridge().push(RouterParams(url, params?.let { HashMap<String?, String?>(it) }), null)
    }

    // Added for the route pages (RouteDebugActivity, RouteTest*Activity): pushes and pops go to
    // Flutter through the RouterBridge; a Flutter page opens in a new default container.
    fun flutterPopToHome(url: String, params: HashMap<String?, String?>? = null) {
        BridgeRegistry.getHostBridge().popToHome(RouterParams(url, params), null)
    }

    fun flutterPopToRoot(params: HashMap<String?, String?>? = null) {
        BridgeRegistry.getHostBridge().popToRoot(RouterParams(null, params), null)
    }

    /** Pushes the url in Flutter, and the given activity finishes. */
    fun pushAfterFinish(activity: Activity, url: String) {
        pushFlutterPage(url)
        activity.finish()
    }

    fun openFlutterPage(context: Context, url: String) {
        KyivRouter.instance.navigate(context, url, null, mapOf("openInNewContainer" to true))
    }

    companion object {
        @JvmStatic
        val instance = NativeRouter()
    }
}
