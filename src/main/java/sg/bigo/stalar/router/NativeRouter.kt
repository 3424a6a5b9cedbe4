package sg.bigo.stalar.router

import android.content.Context
import sg.bigo.common.AppContext
import sg.bigo.kyiv.bridge2.KyivRouter
import sg.bigo.mobile.android.flutter.terra.Route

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

    companion object {
        @JvmStatic
        val instance = NativeRouter()
    }
}
