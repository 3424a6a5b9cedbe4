package com.valdetec.flutter_inappwebview.bigojs.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.json.JSONObject;

import sg.bigo.common.f;
import sg.bigo.web.utils.w_2;

/**
 * Dispatches connectivity changes to JS,
 * as {"networkStatus": boolean, "networkType": int}.
 */
public class NetworkStatusHandler extends sg.bigo.web.jsbridge.core.z {
    private static boolean networkConnected;
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                handleConnectivityChange();
            }
        }
    };

    private void handleConnectivityChange() {
        boolean isNetworkConnected = f.b();
        if (isNetworkConnected == networkConnected) {
            return;
        } else {
            networkConnected = isNetworkConnected;
        }

        JSONObject json = new JSONObject();
        w_2.z(json, "networkStatus", isNetworkConnected);
        w_2.z(json, "networkType", networkConnected ? f.w() : 0);

        // dispatch to browser
        this.z(json);
    }

    @Override
    public void onInactive() {
        sg.bigo.common.z.y().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void z() {
        IntentFilter connectFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        sg.bigo.common.z.y().registerReceiver(connectivityReceiver, connectFilter);
        //init current network status
        networkConnected = f.b();
    }

    @Override
    public String y() {
        return "setNetworkStatusHandler";
    }

}
