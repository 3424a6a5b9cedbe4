/*
 * Sends login-flow statistics events, each tagged with an action code and the caller's two time
 * intervals. Every public report method builds a string map and hands it to sendEvent. sendEvent
 * adds the network type, the foreground state and a sticky background flag, then reports the map
 * at once under one fixed event id. The background flag comes from app lifecycle callbacks, which
 * are registered when the object is first used.
 */
package sg.bigo.stalar.reporter

import sg.bigo.common.AppContext
import sg.bigo.common.lifecycle.ActivityLifecycleAdapter
import sg.bigo.stalar.MainActivity
import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.util.NetMonitor

object LoginFlowReporter {
    /**
     * Set on any move to the background. It is cleared only when the app returns with MainActivity
     * on top, so returning to any other activity leaves it true.
     */
    private var enterBackground = false
    private val lifecycleCallbacks = object : ActivityLifecycleAdapter(){
        // The activity coming to the foreground is the top of AppContext's stack by now.
        override fun onAppForeground() {
            if (AppContext.getTopActivity() is MainActivity) {
                enterBackground = false
            }
        }

        override fun onAppBackground() {
            enterBackground = true
        }
    }

    /**
     * Runs on first access to the object, so lifecycle changes that happen before then are not
     * tracked.
     */
    init {
        AppContext.registerCallbacks(lifecycleCallbacks)
    }

    fun reportAuthResult(timeInterval: Long, stageInterval: Long, success: Boolean, errorCode: Int, msg: String?) {
        val event = HashMap<String, String>()
        event["action"] = "5"
        event["success"] = success.toString()
        event["error_code"] = errorCode.toString()
        // A null msg is sent as the text "null", because toString on a null String? returns that.
        event["msg"] = msg.toString()
        sendEvent(timeInterval, stageInterval, event)
    }

    fun reportLoginState(timeInterval: Long, stageInterval: Long, loginState: Boolean) {
        val event = HashMap<String, String>()
        event["action"] = "2"
        event["login_state"] = if (loginState) "1" else "0"
        sendEvent(timeInterval, stageInterval, event)
    }

    fun reportStart(timeInterval: Long, stageInterval: Long) {
        val event = HashMap<String, String>()
        event["action"] = "3"
        sendEvent(timeInterval, stageInterval, event)
    }

    /**
     * action=4打点
     *
     * @param success 登录结果
     * @param errorCode 错误码
     * @param msg 错误信息
     */
    fun reportLoginResult(timeInterval: Long, stageInterval: Long, success: Boolean, errorCode: Int, msg: String?) {
        val event = HashMap<String, String>()
        event["action"] = "4"
        event["success"] = success.toString()
        event["error_code"] = errorCode.toString()
        event["msg"] = msg.toString()
        sendEvent(timeInterval, stageInterval, event)
    }

    private fun sendEvent(timeInterval: Long, stageInterval: Long,
                          event: HashMap<String, String>){
        // These common fields are added here so that every action carries them; any same-named
        // keys a caller already set are overwritten.
        event["time_interval"] = timeInterval.toString()
        event["stage_interval"] = stageInterval.toString()
        event["network_type"] = NetMonitor.getNetworkType().toString()
        // app_state is "1" while the app is not in the foreground and "0" otherwise.
        // enter_background instead reports whether the app has gone to the background since
        // MainActivity last came forward.
        event["app_state"] = if (!AppContext.isForeground()) "1" else "0"
        event["enter_background"] = if (enterBackground) "1" else "0"
        StatReporter.reportImmediate("05842085", event)
    }
}
