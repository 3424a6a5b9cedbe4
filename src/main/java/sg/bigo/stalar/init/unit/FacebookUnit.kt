/*
 * Starts the Facebook SDK at init stage 0 and then fetches deferred app link data. The SDK runs on
 * the app's shared executor, and non-release builds turn on debug and app-event logging.
 * trackAppLinks reports a start event and asks the SDK for deferred link data. Its callback
 * reports the elapsed cost, and when data arrives it builds an AppLinkTracker, picks a URL and
 * posts an AppLinkRunnable to the main thread.
 */
package sg.bigo.stalar.init.unit

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import com.facebook.applinks.AppLinkData
import sg.bigo.common.MainThreadUtils
import sg.bigo.core.task.AppExecutors
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.bridge2.HandleDeeplinkReq
import sg.bigo.stalar.isReleaseBuild

/**
 * Facebook 单元
 */
class FacebookUnit(appInfo: AppInfo): BaseInitUnit(appInfo) {
    override fun getStage(): Int {
        return 0
    }

    override fun getPriority(): Int {
        return 2
    }

    override fun runInit() {
        val startTime = System.currentTimeMillis()
        logDebug("FacebookUnit start init")

        FacebookSdk.sdkInitialize(appInfo.application)
        FacebookSdk.setExecutor(AppExecutors.getInstance().getExecutor())
        AppEventsLogger.activateApp(appInfo.application)
        if (!isReleaseBuild) {
            FacebookSdk.setIsDebugEnabled(true)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        }
        trackAppLinks("0")

        logDebug("FacebookUnit init finish:" + (System.currentTimeMillis() - startTime))
    }

    private fun trackAppLinks(mod: String) {
        val deferTime = System.currentTimeMillis()
        AppLinkTracker.trackDeferredStart(mod)

        AppLinkData.fetchDeferredAppLinkData(appInfo.application) { _appLinkData ->
            var deferCost = (System.currentTimeMillis() - deferTime).toInt()
            AppLinkTracker.trackDeferredCost(mod, if (deferCost >= 0) deferCost else 0)

            // A null result means there is no deferred link, and only the cost is reported.
            _appLinkData?.let { appLinkData ->
                try {
                    val tracker = AppLinkTracker(appLinkData)
                    tracker.trackLinkReceived()
                    var url: String? = appLinkData.argumentBundle?.getString("com.facebook.platform.APPLINK_NATIVE_URL")
                    logDebug("FBDeferred: ref=${appLinkData.ref}, targetUri=${appLinkData.targetUri}, deeplink=$url")
                    // The native URL is preferred, and a null or empty one falls back to
                    // targetUri. When both are absent, no click or open event is tracked and
                    // nothing is posted.
                    if (url.isNullOrEmpty()) {
                        url = appLinkData.targetUri?.toString()
                    }
                    url?.let {
                        tracker.trackLinkClicked()
                        val req = HandleDeeplinkReq(it, "1")
                        // Posting to the main thread means the bridge call in AppLinkRunnable runs
                        // there, whichever thread delivered this callback.
                        MainThreadUtils.post(AppLinkRunnable(req, tracker))
                    }
                } catch (e: Exception) {
                    // Any exception while reading the link data or posting is logged and dropped.
                    logError("parse app link data failed. e:" + e.message)
                }
            }
        }


    }

}
