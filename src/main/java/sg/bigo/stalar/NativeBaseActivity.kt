/*
 * Base class for native screens that sit in the mixed Flutter/native route stack. Each lifecycle
 * step (init, appear, disappear, dispose) is reported to Flutter through one shared
 * LifecycleBridge. The PageParams for each report is built from the subclass's route name and
 * params, with the activity hashCode as page id. Activity results go first to the
 * BaseActivityRouter, then to registered listeners. Flutter dialogs are hosted as fragments in a
 * container added over the decor view, and that fragment gets back presses first.
 */
package sg.bigo.stalar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import sg.bigo.kyiv.KyivManager
import sg.bigo.stalar.bridge2.LifecycleBridge
import sg.bigo.stalar.bridge2.PageParams
import sg.bigo.stalar.router.BaseActivityRouter
import sg.bigo.stalar.router.NativeRouter
import sg.bigo.stalar.router.Router
import sg.bigo.stalar.router.RouterHost
import sg.bigo.stalar.util.style.SystemBarStyler

abstract class NativeBaseActivity : AppCompatActivity(), RouterHost, ActivityResultRegistrar {

    abstract fun getRouteName(): String
    abstract fun getRouteParams(): HashMap<String, String>?
    abstract fun handleRouteResult(data: Map<*, *>)

    private val mixRouteImpl by lazy { BaseActivityRouter(this) }
    /**
     * Kept in registration order; a listener stays registered until its onActivityResult returns
     * true.
     */
    private val resultListeners = mutableListOf<OnActivityResultListener>()

    /**
     * Null params become an empty map. The id is this instance's hashCode, so every event from one
     * activity carries the same page id.
     */
    private fun createRouteInfo(): PageParams {
        val paramMap = hashMapOf<String, String>()
        getRouteParams()?.let { paramMap.putAll(it) }

        return PageParams(getRouteName(), hashCode().toString(), paramMap)
    }

    override fun getRouter(): Router = mixRouteImpl

    /**
     * Sends a page-load event to Flutter; unlike the lifecycle events, it is sent only when a
     * caller invokes it.
     */
    fun navigateToRoute() {
        lifecycleBridge.flutterPageLoad(createRouteInfo(), null)
    }

    @CallSuper
    override fun startActivity(intent: Intent?, options: Bundle?) {
        // The router sees the intent first; its return value is not checked, so
        // super.startActivity always runs afterwards.
        mixRouteImpl.rejectStartActivity(intent, options)
        super.startActivity(intent, options)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state is null only on a fresh create, so recreation does not push the route twice.
        // The init event on the line below is still sent on every create.
        if (savedInstanceState == null) {
            NativeRouter.instance.pushFlutterPage(getRouteName(), getRouteParams())
        }
        val styler = SystemBarStyler
        styler.applyStyle(this, styler.getDefaultStyle())

        lifecycleBridge.flutterPageInit(createRouteInfo(), null)
    }

    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mixRouteImpl.onActivityResult(requestCode, resultCode, data)

        // An explicit iterator lets handled listeners be removed during the loop. With A returning
        // true and B false, only B remains registered.
        val iterator = resultListeners.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().onActivityResult(requestCode, resultCode, data)) {
                iterator.remove()
            }
        }
    }

    override fun onBackPressed() {
        // Only an added, not-destroyed FlutterBaseFragment in the dialog container takes the back
        // press; otherwise the default handling runs.
        val view = supportFragmentManager.findFragmentById(R.id.flutter_dialog_container)
        if (view is FlutterBaseFragment) {
            if (view.isAdded &&
                view.lifecycle.currentState != Lifecycle.State.DESTROYED
            ) {
                view.onBackPressed()
                return
            }
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Appear, disappear and dispose are each sent after the matching super call, with freshly
        // built PageParams.
        lifecycleBridge.flutterPageAppear(createRouteInfo(), null)
    }

    override fun onPause() {
        super.onPause()
        lifecycleBridge.flutterPageDisappear(createRouteInfo(), null)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleBridge.flutterPageDispose(createRouteInfo(), null)
    }

    /**
     * Creates the container on first use and adds it as the top child of the decor view. The
     * fragment is tagged with dialogRoute, so dismissDialog can find it by that tag. Repeated
     * calls add further fragments to the same container.
     */
    fun showDialog(dialogRoute: String, createParams: HashMap<*, *>?) {
        val dialogContainer = findViewById<View>(R.id.flutter_dialog_container)
        if (dialogContainer == null) {
            val dialogContainer = FrameLayout(this)
            dialogContainer.id = R.id.flutter_dialog_container
            (window.decorView as ViewGroup).addView(dialogContainer)
        }

        findViewById<View>(R.id.flutter_dialog_container)?.let {
            supportFragmentManager.beginTransaction().apply {
                val fragment = FlutterBaseFragment.newInstance(
                    dialogRoute,
                    createParams,
                    KyivManager.open(dialogRoute),
                    2
                )
                add(R.id.flutter_dialog_container, fragment, dialogRoute)
            }.commit()
        }
    }

    /**
     * Removes the whole container from the decor view before looking up the fragment. Returns true
     * only if a fragment tagged dialogRoute was found and its removal committed.
     */
    fun dismissDialog(dialogRoute: String): Boolean {
        val dialogContainer = findViewById<View>(R.id.flutter_dialog_container)
        if (dialogContainer != null) {
            dialogContainer.let {
                (window.decorView as? ViewGroup)?.removeView(it)
            }
        }

        val fragment = supportFragmentManager.findFragmentByTag(dialogRoute)
        fragment?.let {
            supportFragmentManager.beginTransaction().run {
                remove(it)
                this
            }.commit()
            return true
        }
        return false
    }

    companion object {
        /** Sends the page lifecycle of native pages to Flutter (pigeons://LifecycleBridge). */
        private val lifecycleBridge = object : LifecycleBridge() {}
    }

    override fun addActivityResultListener(listener: OnActivityResultListener) {
        // Adding the same listener twice has no effect.
        if (!resultListeners.contains(listener)) {
            resultListeners.add(listener)
        }
    }
}
