/*
 * Pushes network availability changes to page callbacks registered under setNetworkStatusHandler.
 * onActive registers a connectivity broadcast receiver and records the current status as a
 * baseline. Each broadcast re-reads availability and dispatches {"networkStatus": bool} only when
 * the value differs from the last one. onInactive unregisters the receiver, so it must follow a
 * matching onActive.
 */
package sg.bigo.web.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;

import sg.bigo.common.AppContext;
import sg.bigo.common.ThreadUtils;
import sg.bigo.web.jsbridge.core.NativeObservable;
import sg.bigo.web.utils.JsonUtils;

class NetworkStatusHandler extends NativeObservable {

    private boolean lastStatus;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                NetworkStatusHandler.this.notifyNetworkChange();
            }
        }
    };

    private void notifyNetworkChange () {
        boolean status = ThreadUtils.isNetworkAvailable();
        // Suppresses repeated broadcasts: true then true dispatches nothing, while true then false
        // dispatches false once.
        if (status != lastStatus) {
            lastStatus = status;
            JSONObject jsonArg = new JSONObject();
            JsonUtils.putBoolean(jsonArg, "networkStatus", status);
            this.dispatchToCallbacks(jsonArg);

        }
    }

    @Override
    public void onInactive() {
        AppContext.getContext().unregisterReceiver(this.receiver);
    }

    @Override
    public void onActive() {
        IntentFilter filterConn = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        AppContext.getContext().registerReceiver(this.receiver, filterConn);
        // The baseline is taken at activation, so the first broadcast only dispatches if
        // availability actually changed since then.
        lastStatus = ThreadUtils.isNetworkAvailable();
    }

    @Override
    public String getName() {
        return "setNetworkStatusHandler";
    }
}
