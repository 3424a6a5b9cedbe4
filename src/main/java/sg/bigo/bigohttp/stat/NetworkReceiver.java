/*
 * Listens for connectivity broadcasts and tells a ConnectivityListener when connectivity or
 * network type actually changes. onReceive compares the new state with the last one recorded,
 * stores it, and posts notifyTask through MainHandler, replacing any pending notification.
 * register sets the baseline state when it registers the receiver.
 */
package sg.bigo.bigohttp.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import sg.bigo.bigohttp.BigoHttpLog;
import sg.bigo.bigohttp.util.NetworkUtils;

public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Network connectivity stats.
     */
    private boolean isConnected;
    private int lastNetworkType;
    private ConnectivityListener listener = null;

    /**
     * Reads isConnected when it runs, so a delayed notification reports the latest state rather
     * than the state at posting time.
     */
    private final Runnable notifyTask = new Runnable() {
        @Override public void run() {
            if (listener != null) {
                listener.onNetworkChanged(isConnected);
            }
        }
    };

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Defaults to connected if reading the broadcast or the network state throws.
        boolean hasConnectivity = true;
        try {
            hasConnectivity = intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY)
                    ? !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                    : NetworkUtils.isNetworkConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int networkType = getNetworkType();
        // Broadcasts with unchanged connectivity and network type are ignored.
        if (this.isConnected == hasConnectivity && this.lastNetworkType == networkType) {
            return;
        }
        this.isConnected = hasConnectivity;
        this.lastNetworkType = networkType;

        BigoHttpLog.error("NetworkReceiver",
            "network change, has connectivity ->" + hasConnectivity);

        MainHandler.get().removeCallbacks(notifyTask);
        if (hasConnectivity) {
            // Connected according to the broadcast but not yet fully connected according to
            // NetworkUtils, so the notification is delayed by 500 ms.
            if (!NetworkUtils.isNetworkConnected()) {
                BigoHttpLog.error("NetworkReceiver", "network is not stabled yet");
                MainHandler.get().postDelayed(notifyTask, 500L);
            } else {
                MainHandler.get().post(notifyTask);
            }
        } else {
            MainHandler.get().post(notifyTask);
        }
    }

    public void register(final Context context) {
        MainHandler.get().post(new Runnable() {
            @Override public void run() {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(NetworkReceiver.this, filter);
                isConnected = NetworkUtils.isNetworkConnectedOrConnecting();
                lastNetworkType = getNetworkType();
            }
        });
    }

    public void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    private int getNetworkType() {
        int networkType = NetworkUtils.getNetworkType();
        // Type 4 is stored as 3, so switching between those two values is not treated as a change.
        networkType = networkType == 4 ? 3 : networkType;
        return networkType;
    }
}
