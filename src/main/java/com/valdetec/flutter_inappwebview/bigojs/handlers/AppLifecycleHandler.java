/*
 * A native observable named setAppLifecycleHandler. While active, it listens to the application's
 * activity lifecycle through ActivityLifecycleAdapter and pushes foreground and background
 * transitions to its JS callbacks. onActive registers the listener on the Application, and
 * onInactive removes that same instance.
 */
package com.valdetec.flutter_inappwebview.bigojs.handlers;

import sg.bigo.common.AppContext;
import sg.bigo.common.lifecycle.ActivityLifecycleAdapter;
import sg.bigo.web.jsbridge.core.NativeObservable;

import android.app.Application;

import org.json.JSONObject;

import sg.bigo.web.utils.JsonUtils;

/**
 * App lifecycle JS handler.
 * Dispatches {"onEnterForeground": true} or {"onEnterBackground": true} to JS.
 */
public class AppLifecycleHandler extends NativeObservable {
    // register android lifecycle Callback
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleAdapter() {
        @Override
        protected void onAppForeground() {
            super.onAppForeground();
            // enter foreground
            JSONObject data = new JSONObject();
            JsonUtils.putBoolean(data, "onEnterForeground", true);
            // Each event is a fresh single-key object, so foreground and background are never
            // combined in one dispatch.
            AppLifecycleHandler.this.dispatchToCallbacks(data);
        }

        @Override
        protected void onAppBackground() {
            super.onAppBackground();
            // enter background
            JSONObject data = new JSONObject();
            JsonUtils.putBoolean(data, "onEnterBackground", true);
            AppLifecycleHandler.this.dispatchToCallbacks(data);
        }
    };

    /**
     * The cast holds only if AppContext returns the Application. Passing the same callbacks field
     * makes this remove the earlier registration.
     */
    @Override
    public void onInactive() {
        ((Application) AppContext.getContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onActive() {
        // 绑定Application 生命周期
        ((Application) AppContext.getContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    @Override
    public String getName() {
        return "setAppLifecycleHandler";
    }
}
