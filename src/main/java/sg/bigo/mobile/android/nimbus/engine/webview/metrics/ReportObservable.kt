/*
 * Pushes a JSON object with start_time and load_time to the JS callbacks subscribed to
 * ReportObservable; activation and deactivation need no work.
 */
package sg.bigo.mobile.android.nimbus.engine.webview.metrics

import org.json.JSONObject
import sg.bigo.mobile.android.nimbus.utils.putSafely
import sg.bigo.web.jsbridge.core.NativeObservable

/**
 * Native-to-JavaScript data push
 */
class ReportObservable : NativeObservable() {

    override fun getName() = "ReportObservable"

    fun reportLoadTime(startTime: Long, loadTime: Long) {
        JSONObject().also {
            it.putSafely("start_time", startTime)
            it.putSafely("load_time", loadTime)
            dispatchToCallbacks(it)
        }
    }

    override fun onActive() = Unit

    override fun onInactive() = Unit
}
