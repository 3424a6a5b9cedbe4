package sg.bigo.mobile.android.flutter.terra.impl

import android.util.Log
import sg.bigo.common.AppContext
import sg.bigo.mobile.android.flutter.terra.adapter.TerraReporter
import sg.bigo.sdk.blivestat.StatisSdk

/**
 * Every method writes an android log line, then forwards to the StatisSdk singleton; the log text
 * names the SDK call rather than the interface method.
 */
class TerraReporterImpl : TerraReporter {

    private val tag = "TerraStatModule"

    override fun onPageStart(loginType: String) {
        Log.i(tag, "reportRegisterEvent $loginType")
        StatisSdk.getInstance().reportRegister(AppContext.getContext(), loginType)
    }

    /**
     * Goes through reportEventNoDefer, while onEvent below uses reportEvent.
     */
    override fun onErrorWithParams(eventId: String, params: Map<String, String>) {
        Log.i(tag, "reportEventDefer $eventId $params")
        StatisSdk.getInstance().reportEventNoDefer(eventId, params)
    }

    override fun onEvent(eventId: String, params: Map<String, String>) {
        Log.i(tag, "reportEventImmediately $eventId $params")
        StatisSdk.getInstance().reportEvent(eventId, params)
    }

    override fun onPageEnd(loginType: String) {
        Log.i(tag, "reportLoginEvent $loginType")
        StatisSdk.getInstance().reportLogin(AppContext.getContext(), loginType)
    }

    override fun onError(pageName: String) {
        Log.i(tag, "enterPage $pageName")
        StatisSdk.getInstance().onResume(pageName)
    }

    override fun flush() {
        Log.i(tag, "exitPage")
        StatisSdk.getInstance().onPause()
    }

    /**
     * needClean is passed unchanged as the second argument of setLogExtra.
     */
    override fun reportBatch(extra: Map<String, String>, needClean: Boolean) {
        Log.i(tag, "setGeneralEventExtraInfo extra:$extra append:$needClean")
        StatisSdk.getInstance().setLogExtra(extra, needClean)
    }
}
