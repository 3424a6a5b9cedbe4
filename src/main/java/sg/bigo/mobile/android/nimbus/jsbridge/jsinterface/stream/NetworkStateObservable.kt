/*
 * Bridges Android connectivity broadcasts to JavaScript callbacks registered under the name
 * returned by getName. onActive registers a receiver for CONNECTIVITY_ACTION and records the
 * current connection state. Each broadcast re-reads the state, and only when it differs from the
 * recorded one does it store the new state and dispatch a JSON object with a boolean
 * networkStatus. onInactive unregisters that same receiver, so calls to onActive and onInactive
 * are expected to alternate.
 */
package sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.stream

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import org.json.JSONObject

import sg.bigo.common.AppContext
import sg.bigo.common.ThreadUtils
import sg.bigo.mobile.android.nimbus.utils.putSafely
import sg.bigo.web.jsbridge.core.NativeObservable

/**
 * network status listener of js which delivers status with [Boolean] message
 *
 *  - setNetworkStatusHandler
 */
class NetworkStateObservable : NativeObservable() {
    override fun getName(): String = "setNetworkStatusHandler"

    private var lastStatus: Boolean = false

    private val connectivityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
                onConnectivityChange()
            }
        }
    }

    override fun onActive() {
        val intentFilter = IntentFilter(
            ConnectivityManager.CONNECTIVITY_ACTION
        )
        AppContext.getContext().registerReceiver(connectivityReceiver, intentFilter)
        // Seeding the baseline right after registering means a broadcast that only repeats the
        // current state dispatches nothing.
        lastStatus = ThreadUtils.isNetworkConnected()
    }

    override fun onInactive() {
        AppContext.getContext().unregisterReceiver(connectivityReceiver)
    }

    private fun onConnectivityChange() {
        val status = ThreadUtils.isNetworkConnected()
        if (status == lastStatus) return
        lastStatus = status
        val data = JSONObject()
        data.putSafely("networkStatus", status)
        dispatchToCallbacks(data)
    }

}
