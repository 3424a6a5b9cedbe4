package sg.bigo.stalar.router

import android.app.Activity
import android.content.Context
import sg.bigo.common.AppContext
import sg.bigo.kyiv.bridge2.KyivRouter
import sg.bigo.mobile.android.flutter.terra.Route
import sg.bigo.stalar.bridge.BridgeRegistry
import sg.bigo.stalar.bridge2.RouterParams

/**
 * Opens pages by url through KyivRouter: the route registered with the longest matching prefix
 * builds the Intent, started from the top activity (or the app context in a new task).
 */
class NativeRouter private constructor() {

    fun pushRouteItem(route: Route) {
        KyivRouter.register(route)
    }

    fun pushFlutterPage(url: String, params: HashMap<String, String>? = null) {
        val context: Context = AppContext.getTopActivity() ?: AppContext.getContext()
        KyivRouter.instance.navigate(context, url, params, null)
    }

    // Added for the route pages (RouteDebugActivity, RouteTest*Activity): pops go to Flutter
    // through the RouterBridge; a Flutter page opens in a new default container.
    fun flutterPopToHome(url: String, params: HashMap<String?, String?>? = null) {
        BridgeRegistry.getHostBridge().popToHome(RouterParams(url, params), null)
    }

    fun flutterPopToRoot(params: HashMap<String?, String?>? = null) {
        BridgeRegistry.getHostBridge().popToRoot(RouterParams(null, params), null)
    }

    /** Opens the url from the given activity, which then finishes. */
    fun pushAfterFinish(activity: Activity, url: String) {
        KyivRouter.instance.navigate(activity, url, null, null)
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
