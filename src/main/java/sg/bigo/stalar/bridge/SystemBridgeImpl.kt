/*
 * Carries out the host's system-level requests. These include leaving to the home screen, opening
 * the store page for updates, reporting session, WebView, foreground and activity-finish state,
 * relaying the first-frame event and recording launch timings. Each method answers through its
 * callback, with code 0 and an empty message on success and -1 on failure. The calls marked "only
 * iOS" always fail with that message.
 */
package sg.bigo.stalar.bridge

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import sg.bigo.arch.mvvm.LiveEventBus
import sg.bigo.arch.mvvm.SharedInstance
import sg.bigo.common.AppContext
import sg.bigo.common.MainThreadUtils
import sg.bigo.sdk.blivestat.device.SessionUtils
import sg.bigo.stalar.bridge2.ActivityForegroundRes
import sg.bigo.stalar.bridge2.AlwaysFinishActivity
import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.GetSessionIdRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.LaunchAction
import sg.bigo.stalar.bridge2.NativeBridge
import sg.bigo.stalar.bridge2.NetworkAuthorizedStatus
import sg.bigo.stalar.bridge2.TrackingStatus
import sg.bigo.stalar.bridge2.WebViewVersionRes
import sg.bigo.stalar.lifecycle.AppLifecycleManager
import sg.bigo.stalar.report.BootTimeReporter
import sg.bigo.stalar.util.LogUploader
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.Utils

class SystemBridgeImpl : NativeBridge() {

    override fun openHome(request: DefaultReq, callback: HostCallback<DefaultRes>) {
        SLog.debug(TAG, "nativeHome")
        // When there is no top activity nothing is moved, but success is still reported.
        AppContext.getTopActivity()?.moveTaskToBack(true)
        callback.success(DefaultRes(0L, ""))
    }

    override fun openAppSettings(request: DefaultReq, callback: HostCallback<DefaultRes>) {
        SLog.debug(TAG, "nativeJumpToAppSettings")
        callback.onError("only iOS", -1)
    }

    // 跳转更新
    override fun jumpToUpdate(request: DefaultReq, callback: HostCallback<DefaultRes>) {
        SLog.debug(TAG, "nativeJumpToUpdate")
        try {
            // A store app's own activity is tried first. Only when findMarketIntent finds none is
            // a plain ACTION_VIEW on the store's web page used.
            var i = findMarketIntent()
            if (i == null) {
                i = Intent(Intent.ACTION_VIEW)
                val url = "https://play.google.com/store/apps/details?id=sg.bigo.stalar"
                i.data = Uri.parse(url)
            }
            // If there is no top activity the !! throws. The catch turns that, like any failure to
            // start the activity, into onError with code -1.
            ContextCompat.startActivity(AppContext.getTopActivity()!!, i,null)
            callback.success(DefaultRes(0L, ""))
        } catch (e: Exception) {
            callback.onError(e.message, -1)
        }
    }

    override fun onResume(request: DefaultReq, callback: HostCallback<DefaultRes>) {
        SLog.debug(TAG, "nativeResume")
        // Posts SharedInstance on the "event_flutter_first_frame_done" key of LiveEventBus, so any
        // subscriber to that key is notified when the host resumes.
        LiveEventBus.eventBus.get("event_flutter_first_frame_done").post(SharedInstance)
        callback.success(DefaultRes(0L, ""))
    }

    override fun onSplashCompleted(request: DefaultReq, callback: HostCallback<DefaultRes>) {
        SLog.debug(TAG, "nativeSplashDidCompleted")
        callback.onError("only iOS", -1)
    }

    override fun uploadLog(req: DefaultReq, callback: HostCallback<DefaultRes>) {
        // Success is reported as soon as upload returns, and the callback carries no upload
        // result.
        LogUploader.upload(null)
        callback.success(DefaultRes(0L, ""))
    }

    override fun getWebViewVersion(
        request: DefaultReq,
        callback: HostCallback<WebViewVersionRes>
    ) {
        SLog.debug(TAG, "nativeGetWebViewVersion")
        val manager = AppContext.getPackageManager()
        try {
            // Reads the version of the installed WebView package. If that package is absent,
            // getPackageInfo throws and the error message goes to the callback.
            val info = manager.getPackageInfo("com.google.android.webview", 0)
            callback.success(WebViewVersionRes(info.versionName))
        } catch (e: Exception) {
            callback.onError(e.message, -1)
        }
    }

    override fun getTrackingStatus(
        request: DefaultReq,
        callback: HostCallback<TrackingStatus>
    ) {
        SLog.debug(TAG, "nativeGetTrackingStatus")
        callback.onError("only iOS", -1)
    }

    override fun getSessionId(
        request: DefaultReq,
        callback: HostCallback<GetSessionIdRes>
    ) {
        SLog.debug(TAG, "nativeGetSessionId")

        val sessionId: String? = SessionUtils.getSessionId()
        // A null or empty id is read again from a task posted to the UI thread. The callback then
        // fires later, and it carries an empty string if no id is available by then.
        if (sessionId == null || sessionId.isEmpty()) {
            // No session id yet: read it again from the main thread
            MainThreadUtils.postOnUiThread(Runnable {
                callback.success(GetSessionIdRes(SessionUtils.getSessionId() ?: ""))
            })
        }else{
            callback.success(GetSessionIdRes(sessionId))
        }
    }

    override fun getNetworkStatus(
        request: DefaultReq,
        callback: HostCallback<NetworkAuthorizedStatus>
    ) {
        SLog.debug(TAG,"nativeGetNetworkStatus")
        callback.onError("only iOS", -1)
    }

    override fun getAlwaysFinishActivity(
        request: DefaultReq,
        callback: HostCallback<AlwaysFinishActivity>
    ) {
        SLog.debug(TAG, "nativeGetAlwaysFinishActivity")
        // The boolean is sent as a number: 1 when always-finish-activities is on, otherwise 0.
        callback.success(AlwaysFinishActivity(if (Utils.isAlwaysFinishActivities()) 1L else 0L))
    }

    override fun isActivityForeground(
        request: DefaultReq,
        callback: HostCallback<ActivityForegroundRes>
    ) {
        SLog.debug(TAG,"nativeActivityIsForeground")
        callback.success(ActivityForegroundRes(AppLifecycleManager.isForeground))
    }

    override fun markLaunchAction(request: LaunchAction, callback: HostCallback<DefaultRes>) {
        SLog.debug(TAG, "nativeMarkLaunchAction")
        // Both action and timestamp are required. A missing one sends an error and returns before
        // anything is recorded.
        val actionType = request.action ?: run { callback.onError("no action", -1); return }
        val timeStamp = request.timestamp ?: run { callback.onError("no timestamp", -1); return }
        // The action is narrowed to Int via Long, so a value outside the Int range keeps only its
        // low 32 bits.
        BootTimeReporter.recordEvent(actionType.toLong().toInt(), timeStamp.toLong())
        callback.success(DefaultRes(0L, ""))
    }

    /**
     * Returns an intent aimed at an installed store app's activity for this app's market page, or
     * null. It returns null when Play services are unavailable, when the query fails or finds
     * nothing, or when no exported activity belongs to one of the two store packages.
     */
    private fun findMarketIntent(): Intent? {
        val connDetector = GoogleApiAvailability.getInstance()
        val status = connDetector.isGooglePlayServicesAvailable(AppContext.getContext())
        var i: Intent? = null
        if (status == ConnectionResult.SUCCESS) {
            val url = "market://details?id=sg.bigo.stalar"
            val uri = Uri.parse(url)
            val marketIntent = Intent(Intent.ACTION_VIEW)
            marketIntent.setData(uri)
            var resolves: MutableList<ResolveInfo>? = null
            try {
                resolves =
                    AppContext.getPackageManager().queryIntentActivities(marketIntent, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A failed query leaves resolves null, which takes the same early null return as an
            // empty result.
            if (resolves.isNullOrEmpty()) {
                return null
            }
            resolves?.forEach { activityInfo ->
                if (activityInfo.activityInfo == null || !activityInfo.activityInfo.exported) {
                    return@forEach
                }
                if (activityInfo.activityInfo.packageName != null
                    && activityInfo.activityInfo.name != null
                ) {
                    // The i == null test keeps the first matching store activity, and later
                    // matches are ignored.
                    if ((activityInfo.activityInfo.packageName == "com.google.market"
                                || activityInfo.activityInfo.packageName == "com.android.vending")
                        && i == null
                    ) {
                        marketIntent.setClassName(
                            activityInfo.activityInfo.packageName,
                            activityInfo.activityInfo.name
                        )
                        marketIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                        i = marketIntent
                    }
                }
            }
        }
        return i
    }

    companion object {
        private const val TAG = "SystemBridgeImpl"
    }
}
