/*
 * Supplies network availability to the INetworkMonitor base. On construction it registers for
 * connectivity broadcasts. Each broadcast re-reads availability, writes it into
 * networkAvailableSource, and passes it to the single stored INetStateListener. isAvailable and
 * getNetworkType query ThreadUtils directly instead of reading the stored value.
 */
package sg.bigo.stalar.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import sg.bigo.common.AppContext
import sg.bigo.common.BroadcastUtils
import sg.bigo.common.ThreadUtils
import sg.bigo.overwall.config.INetStateListener
import sg.bigo.overwall.config.INetworkMonitor

class NetMonitor : INetworkMonitor() {

    companion object {
        // -1 when no network is available, otherwise the reported type 1..4, or 0 for any other type
        fun getNetworkType(): Int {
            val isAvailable = ThreadUtils.isNetworkAvailable()
            if (!isAvailable) {
                return -1
            }
            // Any other type code, for example 7, becomes 0.
            return when (ThreadUtils.getNetworkType()) {
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                else -> 0
            }
        }

        fun onNetworkChanged() {
        }
    }

    /**
     * Declared above the init block because Kotlin runs initializers in order; registering before
     * this point would pass an uninitialized receiver.
     */
    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AppContext.isDebug()) {
                SLog.warn("NetMonitor", "isNetworkAvailable = ${ThreadUtils.isNetworkAvailable()}")
            }
            updateAvailability()
        }
    }

    private var stateListener: INetStateListener? = null

    init {
        val filter = IntentFilter().also {
            it.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        BroadcastUtils.registerReceiver(networkReceiver, filter)
    }

    /**
     * Keeps one listener: a new call replaces the previous one, and null stops notifications.
     */
    override fun setNetStateListener(listener: INetStateListener?) {
        stateListener = listener
    }

    override fun isAvailable(): Boolean {
        return ThreadUtils.isNetworkAvailable()
    }

    private fun updateAvailability() {
        val isAvailable = ThreadUtils.isNetworkAvailable()
        SLog.warn("NetMonitor", "updateNetAvailable isAvailable=[$isAvailable]")
        networkAvailableSource.value = isAvailable
        stateListener?.onNetStateChange(isAvailable)
    }
}
