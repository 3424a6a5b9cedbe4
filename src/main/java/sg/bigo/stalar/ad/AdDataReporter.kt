/*
 * Sends ad-tracking events either to the Facebook app-events logger or to Firebase Analytics. Both
 * logging methods share the same input guard and the same recursive toBundle conversion of the
 * parameter map. Each event is logged through SLog before it is sent.
 */
package sg.bigo.stalar.ad

import android.os.Bundle
import android.text.TextUtils
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import java.math.BigDecimal
import sg.bigo.common.AppContext
import sg.bigo.stalar.util.SLog

object AdDataReporter {
    /**
     * Created once, on first use of the object, from the application context; every Facebook event
     * goes through this logger.
     */
    private val facebookLogger = AppEventsLogger.newLogger(AppContext.getContext())

    /**
     * 记录一个Facebook事件，用于广告数据上报
     * @param eventName 广告事件名称
     * @param valueToSum 用于累加的值
     * @param parameters 事件参数
     */
    fun logFbEvent(eventName: String?, valueToSum: Double?, parameters: Map<*, *>?) {
        // A null or empty name, or null or empty parameters, drops the event with only an error
        // log, so an event without parameters is never sent.
        if (TextUtils.isEmpty(eventName) || parameters == null || parameters.isEmpty()) {
            SLog.e("AdDataReporter", "logFBEvent..$eventName error.")
            return
        }

        val extras = toBundle(parameters)
        SLog.i("AdDataReporter", "logFBEvent..$eventName, valueToSum:$valueToSum, $extras")
        // A null valueToSum is sent as 0.0.
        facebookLogger.logEvent(eventName, valueToSum?.let { BigDecimal(it.toString()).toDouble() }
                ?: 0.0, extras)
    }

    /**
     * 记录一个GA4事件，用于广告数据上报
     * @param eventName 广告事件名称
     * @param parameters 事件参数
     */
    fun logGa4Event(eventName: String?, parameters: Map<*, *>?) {
        if (TextUtils.isEmpty(eventName) || parameters == null || parameters.isEmpty()) {
            SLog.e("AdDataReporter", "logGA4Event..$eventName error.")
            return
        }

        val extras = toBundle(parameters)
        SLog.i("AdDataReporter", "logGA4Event..$eventName, $extras")
        // eventName is non-null here because the emptiness check above already returned on null.
        FirebaseAnalytics.getInstance(AppContext.getContext())
                .logEvent(eventName!!, extras)
    }

    // 将参数转化为Bundle，嵌套的Map和List中的Map会递归转化
    private fun toBundle(map: Map<*, *>): Bundle {
        val bundle = Bundle()
        // Only String keys with String, Double, Int, Map or List values are copied; anything else,
        // such as a Long or Boolean value, is left out of the Bundle.
        for ((key, entryValue) in map) {
            if (key is String) {
                val value = entryValue
                if (value is String) {
                    bundle.putString(key, value)
                } else if (value is Double) {
                    bundle.putDouble(key, BigDecimal(value.toString()).toDouble())
                } else if (value is Int) {
                    bundle.putInt(key, value)
                } else if (value is Map<*, *>) {
                    SLog.i("AdDataReporter", "map..$key, $value")
                    bundle.putBundle(key, toBundle(value))
                } else if (value is List<*>) {
                    SLog.i("AdDataReporter", "list..$key, $value")
                    val parcelables = ArrayList<Bundle>(value.size)
                    for (o in value) {
                        if (o is Map<*, *>) {
                            parcelables.add(toBundle(o))
                        }
                    }
                    // Non-map list items are skipped, so a list holding one map and one string
                    // becomes an array with a single Bundle.
                    bundle.putParcelableArray(key, parcelables.toTypedArray())
                }
            }
        }
        return bundle
    }
}
