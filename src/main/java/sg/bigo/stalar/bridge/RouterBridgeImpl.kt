package sg.bigo.stalar.bridge

import android.app.Activity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import sg.bigo.common.AppContext
import sg.bigo.common.lifecycle.ActivityLifecycleAdapter
import sg.bigo.stalar.FlutterBaseActivity
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.RouterBridge
import sg.bigo.stalar.bridge2.RouterParams
import sg.bigo.stalar.bridge2.RouterResult
import sg.bigo.stalar.bridge2.RouterState

/**
 * Pops the host's activities for Flutter. A Flutter container's route is its container url; another
 * page's is the "$libraryUri" extra that KyivRouter puts on the intent that opened it.
 */
class RouterBridgeImpl : RouterBridge() {
    private val stack = ArrayList<Activity>()

    /** Set by Flutter; the container reads it to let Flutter handle back first. */
    @Volatile
    var flutterCanPop = false

    init {
        AppContext.registerCallbacks(object : ActivityLifecycleAdapter() {
            override fun onActivityAdded(activity: Activity) { synchronized(stack) { stack.add(activity) } }
            override fun onActivityRemoved(activity: Activity) { synchronized(stack) { stack.remove(activity) } }
        })
    }

    private fun alive(): List<Activity> = synchronized(stack) { stack.filter { !it.isFinishing } }

    private fun routeOf(activity: Activity): String? =
        (activity as? FlutterBaseActivity)?.getContainerUrl() ?: activity.intent?.getStringExtra("\$libraryUri")

    override fun handlePopUntil(req: RouterParams, callback: HostCallback<RouterResult>) {
        val activities = alive()
        val index = activities.indexOfLast { routeOf(it) == req.url }
        if (index >= 0) {
            activities.subList(index + 1, activities.size).forEach { it.finish() }
        }
        callback.success(RouterResult(index >= 0))
    }

    override fun handlePopToRoot(req: RouterParams, callback: HostCallback<RouterResult>) {
        alive().drop(1).forEach { it.finish() }
        callback.success(RouterResult(true))
    }

    override fun handlePopDialog(req: RouterParams, callback: HostCallback<RouterResult>) {
        val top = alive().lastOrNull() as? FragmentActivity
        val dialog = top?.supportFragmentManager?.fragments?.lastOrNull { it is DialogFragment } as DialogFragment?
        dialog?.dismissAllowingStateLoss()
        callback.success(RouterResult(dialog != null))
    }

    override fun handleIsTop(req: RouterParams, callback: HostCallback<RouterResult>) {
        val top = alive().lastOrNull()
        callback.success(RouterResult(top != null && routeOf(top) == req.url))
    }

    override fun handleSetCanPop(state: RouterState, callback: HostCallback<RouterResult>) {
        flutterCanPop = state.flutterCanPop == true
        callback.success(RouterResult(true))
    }
}
