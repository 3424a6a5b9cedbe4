/*
 * Hosts the main Flutter screen and routes between Flutter and native pages. onCreate records
 * boot-timing events, then closes a duplicate copy of the activity. Otherwise it overlays a splash
 * until Flutter reports its first frame, sets up the Flutter fragment, and asks for permissions
 * and location. Routing and activity results go through a lazily created ActivityRouter that is
 * exposed via RouterHost. The `resumed` flag limits the resume timing events to the first resume.
 */
package sg.bigo.stalar

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import sg.bigo.arch.mvvm.LiveEventBus
import sg.bigo.arch.mvvm.SharedInstance
import sg.bigo.stalar.component.webview.WebViewSdkManager
import sg.bigo.stalar.report.BootTimeReporter
import sg.bigo.stalar.router.ActivityRouter
import sg.bigo.stalar.router.CallbackRegistry
import sg.bigo.stalar.router.Router
import sg.bigo.stalar.router.RouterHost
import sg.bigo.stalar.thirdparty.facebook.FacebookLogin
import sg.bigo.stalar.thirdparty.google.GoogleLogin
import sg.bigo.stalar.util.NavigationBarUtil
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.Utils
import sg.bigo.stalar.util.location.LocationUtils
import sg.bigo.stalar.util.permission.PermissionRequest
import sg.bigo.stalar.util.permission.PermissionUtil

class MainActivity : FlutterBaseActivity(), RouterHost {
    /**
     * Created on first use by getRouter or onActivityResult, and then reused for the life of this
     * activity.
     */
    private val mixRouteImpl by lazy { ActivityRouter(this) }
    /**
     * Becomes true at the end of the first onResume, so events 104 and 105 are recorded only once
     * per instance.
     */
    private var resumed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        BootTimeReporter.setEnterBackground(false)
        // Recorded before super.onCreate, so this timestamp comes before any base-class setup.
        BootTimeReporter.recordEvent(103, System.currentTimeMillis())

        super.onCreate(savedInstanceState)

        // The check runs after super.onCreate, so a duplicate still completes base setup before it
        // finishes. The early return skips the splash, the fragment and the callbacks.
        if (isDuplicateInstance) {
            WebViewSdkManager.reportAction103()
            SLog.assertLog("log-init", "MainActivity: onCreate isExist & finish it")
            finish()
            return
        }

        FlagRegistry.toggleByName("ac01")

        showSplash()
        initFlutterFragment(savedInstanceState)
        requestStoragePermissions()

        // Posting to the decor view delays the location request until after onCreate and the
        // current message have finished.
        window.decorView.post {
            requestLocation()
        }
        // Pending registry callbacks run on first creation here and again on each new intent.
        CallbackRegistry.instance.runAll()
    }

    /**
     * An instance that is root of its task is never treated as a duplicate, whatever Utils
     * reports.
     */
    private val isDuplicateInstance: Boolean
        get() = !isTaskRoot && Utils.isActivityRunning(MainActivity::class.java)

    private fun requestLocation() {
        LocationUtils.requestLocation(true)
    }

    private fun showSplash() {
        // Needs the content view to contain R.id.flutter; the assertion throws if it does not.
        val root = findViewById<RelativeLayout>(R.id.flutter)!!
        val splash = LayoutInflater.from(this).inflate(R.layout.layout_splash, null)
        val splashLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        val logo = splash.findViewById<ImageView>(R.id.iv_logo)!!
        val logoLayoutParams = logo.layoutParams as FrameLayout.LayoutParams
        // Shifts the logo down by half the navigation bar height: a 48px bar gives a 24px top
        // margin. The cast requires the logo's parent to be a FrameLayout.
        logoLayoutParams.topMargin = NavigationBarUtil.getNavigationBarHeight(this) / 2
        root.addView(splash, splashLayoutParams)
        // Remove the splash once Flutter has drawn its first frame.
        LiveEventBus.obtain("event_flutter_first_frame_done").observe(this, object : Observer<SharedInstance> {
            override fun onChanged(value: SharedInstance?) {
                root.removeView(splash)
            }
        })
    }

    private fun requestStoragePermissions() {
        // Requested only in non-release builds on Marshmallow or later, with request code 200.
        if (!isRelease && PermissionUtil.isMarshmallow()) {
            val request = PermissionRequest.from(this)
            request.permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            request.requestCode(200)
            request.request()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        SLog.debug(
            "log-init",
            "onActivityResult: requestCode=[$requestCode], resultCode=[$resultCode], data=[$data]"
        )
        // Every result goes to both login SDKs, then to the base class, then to the router,
        // whatever the request code.
        FacebookLogin.onActivityResult(requestCode, resultCode, data)
        GoogleLogin.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        mixRouteImpl.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that getIntent returns the newest one before the callbacks
        // run.
        setIntent(intent)

        CallbackRegistry.instance.runAll()
    }

    override fun onResume() {
        // Event 104 is taken before super.onResume and event 105 after it, so on the first resume
        // the pair brackets the base-class resume.
        if (!resumed) {
            BootTimeReporter.recordEvent(104, System.currentTimeMillis())
        }
        super.onResume()
        if (!resumed) {
            BootTimeReporter.recordEvent(105, System.currentTimeMillis())
            resumed = true
        }
    }

    override fun shouldCreateFragment(): Boolean {
        return false
    }

    override fun getRouter(): Router = mixRouteImpl

    override fun getInitialUrl(): String {
        return "flutter://page/tab"
    }
}
