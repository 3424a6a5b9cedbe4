/*
 * A native observable named setNetworkStatusHandler that, while active, receives connectivity
 * broadcasts and dispatches to JS only when the connected state changes. onActive registers the
 * receiver and records the current state as the baseline that handleConnectivityChange compares
 * against; onInactive unregisters it.
 */
package com.valdetec.flutter_inappwebview.bigojs.handlers;

import sg.bigo.common.AppContext;
import sg.bigo.web.jsbridge.core.NativeObservable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.json.JSONObject;

import sg.bigo.common.ThreadUtils;
import sg.bigo.web.utils.JsonUtils;

/**
 * Dispatches connectivity changes to JS,
 * as {"networkStatus": boolean, "networkType": int}.
 */
public class NetworkStatusHandler extends NativeObservable {
    /**
     * Last connected state seen, compared on each broadcast so that repeated broadcasts with the
     * same state dispatch nothing.
     */
    private boolean networkConnected;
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
        boolean isNetworkConnected = ThreadUtils.isNetworkConnected();
        // For example, with networkConnected true, a broadcast while still connected returns here.
        // A later broadcast while disconnected updates the field and dispatches {"networkStatus":
        // false, "networkType": 0}.
        if (isNetworkConnected == networkConnected) {
            return;
        } else {
            networkConnected = isNetworkConnected;
        }

        JSONObject json = new JSONObject();
        JsonUtils.putBoolean(json, "networkStatus", isNetworkConnected);
        // networkType is read only when connected and is 0 otherwise.
        JsonUtils.putInt(json, "networkType", networkConnected ? ThreadUtils.getNetworkType() : 0);

        // dispatch to browser
        dispatchToCallbacks(json);
    }

    @Override
    public void onInactive() {
        AppContext.getContext().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onActive() {
        IntentFilter connectFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        AppContext.getContext().registerReceiver(connectivityReceiver, connectFilter);
        //init current network status
        networkConnected = ThreadUtils.isNetworkConnected();
    }

    @Override
    public String getName() {
        return "setNetworkStatusHandler";
    }

}
