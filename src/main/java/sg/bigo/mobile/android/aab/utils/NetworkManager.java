/*
 * Connectivity helpers built on ConnectivityManager, plus a broadcast receiver that reports lost
 * connectivity to a SplitCallback. register and unregister attach the receiver to the application
 * context for connectivity-change broadcasts. On each broadcast the receiver posts a check to the
 * AabUtils background thread, to run one second later. If the device is not connected when the
 * check runs, the receiver passes error code 10087 to the callback through
 * SplitCallbackDispatcher.
 */
package sg.bigo.mobile.android.aab.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import app.splitinstall.SplitRuntime;
import app.splitinstall.callback.SplitCallback;
import app.splitinstall.callback.SplitCallbackDispatcher;

public class NetworkManager {
    public final static class NetworkBroadcastReceiver extends BroadcastReceiver {
        private SplitCallback mCallback;

        public NetworkBroadcastReceiver(SplitCallback callback) {
            super();
            this.mCallback = callback;
        }

        // Re-checks connectivity after a short delay and reports a lost connection.
        @Override
        public void onReceive(Context context, Intent intent) {
            if("android.net.conn.CONNECTIVITY_CHANGE".equals((intent == null ? null :
                    intent.getAction()))) {
                // Because the check runs a second later, a drop that recovers within that second
                // is not reported; several broadcasts in a row each post their own check.
                long delayMillis = 1000;
                Runnable check = new Runnable() {
                    @Override
                    public void run() {
                        // The callback may be null; a null callback is never notified.
                        if(NetworkBroadcastReceiver.this.mCallback != null && !NetworkManager.isConnected()) {
                            SplitCallbackDispatcher.notifyErrorCode(NetworkBroadcastReceiver.this.mCallback, 10087);
                        }
                    }
                };
                AabUtils.postDelayed(check, delayMillis);
            }
        }
    }

    public NetworkManager() {
        super();
    }

    public static boolean isWifi() {
        boolean result;
        NetworkInfo info = NetworkManager.getCurrentNetworkInfo();
        // Wi-Fi counts only when the active network is of that type and is connected or
        // connecting, while isConnected below requires a full connection.
        if(info != null && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
            result = true;
        }
        else {
            result = false;
        }

        if(result) {
            result = info.isConnectedOrConnecting();
        }

        return result;
    }

    public static boolean isConnected() {
        boolean result;
        NetworkInfo info = NetworkManager.getCurrentNetworkInfo();
        if(info != null && info.isConnected()) {
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }

    public static NetworkInfo getCurrentNetworkInfo() {
        NetworkInfo info = null;
        try {
            // Any failure, such as there being no application yet, leaves info null, and both
            // checks treat null as not connected.
            ConnectivityManager connectivityManager = (ConnectivityManager)SplitRuntime.getApplication().getSystemService("connectivity");
            if(connectivityManager != null) {
                info = connectivityManager.getActiveNetworkInfo();
            }
        }
        catch(Throwable e) {
        }

        return info;
    }

    public static void unregister(@NonNull NetworkBroadcastReceiver callback) {
        try {
            // Errors are swallowed, so unregistering a receiver that was never registered, which
            // the framework rejects with an exception, passes silently and skips the log line.
            SplitRuntime.getApplication().unregisterReceiver(callback);
            AabLog.info("unregisterReceiverIfNeed");
        }
        catch(Exception e) {
        }
    }

    public static void register(@NonNull NetworkBroadcastReceiver receiver) {
        try {
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // The receiver is registered on the application context, so it stays active until
            // unregister is called and is not tied to any activity.
            SplitRuntime.getApplication().registerReceiver(receiver, filter);
            AabLog.info("registerReceiverIfNeed");
        }
        catch(Exception e) {
        }
    }
}
