package sg.bigo.stalar.router

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import sg.bigo.stalar.NativeBaseActivity
import sg.bigo.stalar.bridge.BridgeRegistry
import sg.bigo.stalar.bridge2.RouterParams

/**
 * The router of a Flutter container: when a page that it started returns, Flutter is told of the
 * pop (flutterDidPop) with the page's result extras as string params.
 */
open class ActivityRouter(protected val activity: Activity) : Router {

    /** The class of the page last started from this activity, sent as the url of its pop. */
    protected var startedPage: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val params = HashMap<String?, String?>()
        data?.extras?.let { extras -> extras.keySet().forEach { params[it] = extras.get(it)?.toString() } }
        BridgeRegistry.getHostBridge().didPop(RouterParams(startedPage, params), null)
    }
}

/**
 * The router of a native page: it sees every Intent the page starts, and hands a returned page's
 * result extras to the page's handleRouteResult as well.
 */
class BaseActivityRouter(private val page: NativeBaseActivity) : ActivityRouter(page) {

    /** Notes the page that is about to start; nothing is rejected. */
    fun rejectStartActivity(intent: Intent?, options: Bundle?) {
        startedPage = intent?.component?.className
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val extras = data?.extras ?: return
        page.handleRouteResult(extras.keySet().associateWith { extras.get(it) })
    }
}
