/*
 * Runs a task once Wi-Fi is connected or connecting. When called on the main thread, it runs the
 * task immediately without checking the network. From any other thread, it registers a receiver on
 * the application context for Wi-Fi network-state broadcasts. That receiver runs the task on the
 * first connected-or-connecting event and then unregisters itself.
 */
package sg.bigo.apm.plugins.memoryinfo.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import sg.bigo.common.AppContext
import sg.bigo.common.ThreadUtils

object NetworkUtils {
    @JvmStatic
    fun runWhenWifiConnected(task: Runnable) {
        if (ThreadUtils.isMainThread()) {
            task.run()
        } else {
            val broadcastReceiver = object : BroadcastReceiver() {
                // onReceive runs on the main thread, so the task ends up on the main thread either
                // way.
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent != null && intent.action == "android.net.wifi.STATE_CHANGE" ) {
                        val networkInfo = intent.getParcelableExtra<NetworkInfo>("networkInfo")
                        if (networkInfo?.isConnectedOrConnecting == true) {
                            task.run()
                            AppContext.getContext().unregisterReceiver(this)
                        }
                    }
                }
            }
            val intentFilter = IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            AppContext.getContext().registerReceiver(broadcastReceiver, intentFilter)
        }
    }
}
