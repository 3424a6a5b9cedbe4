/*
 * Registers itself for connectivity broadcasts as soon as it is constructed. On each broadcast it
 * asks ConnectivityManager whether an active, connected network exists and passes that boolean to
 * every StateListener. LinkdClient adds and removes its ReconnectScheduler here as the connection
 * enters state 2 or returns to 0.
 */
package sg.bigo.bigowebsocket.linkdwrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

import sg.bigo.bigowebsocket.utils.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private final Set<StateListener> listeners = new HashSet<>();
    private Context context;
    public NetworkChangeReceiver(Context context) {
        this.context = context;
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Availability is queried again from ConnectivityManager rather than read from the intent.
        boolean networkAvailable = isNetworkAvailable();
        Logger.logInfo("NetworkChangeReceiver : networkAvailable : " + networkAvailable);
        // Listeners are called under the lock, so one must not add or remove listeners from inside
        // onStateChanged on the same thread while the set is being iterated.
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                if (listener != null) {
                    listener.onStateChanged(networkAvailable);
                }
            }
        }
    }

    public void removeListener(StateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns false when there is no context or no connectivity service.
     */
    public boolean isNetworkAvailable() {
        if (context == null) {
            return false;
        }
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }
        final NetworkInfo avaNetInfo = connMgr.getActiveNetworkInfo();
        return avaNetInfo != null && avaNetInfo.isConnected();
    }

    public void addListener(StateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

}
