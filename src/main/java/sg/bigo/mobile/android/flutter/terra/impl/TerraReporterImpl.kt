/*
 * Bridges reporting calls to the StatisSdk statistics singleton, fetched with getInstance on each
 * call. Register and login events also pass the application context from AppContext. Page entry
 * and exit map onto onResume and onPause, and extra info goes to setLogExtra.
 */
package sg.bigo.mobile.android.flutter.terra.impl

import android.util.Log
import sg.bigo.common.AppContext
import sg.bigo.mobile.android.flutter.terra.adapter.TerraReporter
import sg.bigo.sdk.blivestat.StatisSdk

/**
 * Every method writes an android log line naming the method, then forwards to the StatisSdk
 * singleton.
 */
class TerraReporterImpl : TerraReporter {

    /**
     * Log tag shared by every android log line this class writes.
     */
    private val tag = "TerraStatModule"

    override fun reportRegisterEvent(loginType: String) {
        Log.i(tag, "reportRegisterEvent $loginType")
        StatisSdk.getInstance().reportRegister(AppContext.getContext(), loginType)
    }

    /**
     * Goes through reportEventNoDefer, while reportEventImmediately below uses reportEvent.
     */
    override fun reportEventDefer(eventId: String, params: Map<String, String>) {
        // params are logged in full through Map.toString, e.g. {a=1, b=2}.
        Log.i(tag, "reportEventDefer $eventId $params")
        StatisSdk.getInstance().reportEventNoDefer(eventId, params)
    }

    override fun reportEventImmediately(eventId: String, params: Map<String, String>) {
        Log.i(tag, "reportEventImmediately $eventId $params")
        StatisSdk.getInstance().reportEvent(eventId, params)
    }

    override fun reportLoginEvent(loginType: String) {
        Log.i(tag, "reportLoginEvent $loginType")
        StatisSdk.getInstance().reportLogin(AppContext.getContext(), loginType)
    }

    override fun enterPage(pageName: String) {
        Log.i(tag, "enterPage $pageName")
        StatisSdk.getInstance().onResume(pageName)
    }

    /**
     * No page name is passed here, so onPause receives nothing identifying which entered page is
     * ending.
     */
    override fun exitPage() {
        Log.i(tag, "exitPage")
        StatisSdk.getInstance().onPause()
    }

    /**
     * append is passed unchanged as the second argument of setLogExtra.
     */
    override fun setGeneralEventExtraInfo(extra: Map<String, String>, append: Boolean) {
        Log.i(tag, "setGeneralEventExtraInfo extra:$extra append:$append")
        StatisSdk.getInstance().setLogExtra(extra, append)
    }
}
