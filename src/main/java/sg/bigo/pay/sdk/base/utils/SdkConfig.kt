/*
 * Holds process-wide SDK settings and shared state in one mutable singleton that callers assign
 * and other code reads. reportEvent logs each event, then forwards it to the optional reporter.
 */
package sg.bigo.pay.sdk.base.utils

import android.app.Application
import android.content.Context
import sg.bigo.pay.sdk.base.StatsReporter

object SdkConfig {

    private const val DEFAULT_STRATEGY_EXPIRE_TIME = 10 * 60 * 1000L //10 min
    private const val DEFAULT_CONSECUTIVE_FAIL_NUMBER = 5

    var debugEnabled = false
    var sdkEnabled = false
    var quietLogging = false
    /**
     * Reading before assignment throws, so callers can check isContextSet first.
     */
    lateinit var context: Context
    lateinit var app: Application
    var language = ""
    var token = ""
    var backHost = ""
    var mainChannelId = ""
    var merchantId = ""
    var userId = ""
    var sdkVersion = ""
    var paymentFlowMode = ""
    var strategyExpireTime: Long = DEFAULT_STRATEGY_EXPIRE_TIME //10 min
    var consecutiveFailNumber: Int = DEFAULT_CONSECUTIVE_FAIL_NUMBER
    var reporter: StatsReporter? = null
    val isContextSet get() = this::context.isInitialized
    var strategyType = 0
    var preloadEnabled = false
    var cashierColor = ""
    fun reportEvent(eventId: String, events: Map<String, String>) {
        LogUtil.info( "PayStat >> eventId:$eventId $events" )
        // With no reporter set, this call is skipped and the event is only logged.
        reporter?.onEvent(eventId, events)
    }

    var hosts = ArrayList<HostPair>()

    fun addListener(listener: StatSink) {
        // do nothing
    }

    interface StatSink
}
