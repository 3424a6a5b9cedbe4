/*
 * A native observable named setWebViewLifecycleHandler that, while active, reports activity resume
 * and pause to its JS callbacks as single-key objects. onActive registers one lifecycle callbacks
 * instance on the Application, and onInactive unregisters that same instance.
 */
package com.valdetec.flutter_inappwebview.bigojs.handlers;

import sg.bigo.common.AppContext;
import sg.bigo.web.jsbridge.core.NativeObservable;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.json.JSONObject;

import sg.bigo.web.utils.JsonUtils;

/**
 * Dispatches activity resume and pause events to JS,
 * as {"onResume": true} or {"onPause": true}.
 */
public class WebViewLifecycleHandler extends NativeObservable {
    /**
     * Because these callbacks are registered on the Application, they fire for every activity in
     * the process, not only the one hosting the web view, so JS can receive onPause followed by
     * onResume when the user switches between app activities. Only resumed and paused dispatch;
     * the other five overrides are empty to satisfy the interface.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            JSONObject data = new JSONObject();
            JsonUtils.putBoolean(data, "onResume", true);
            WebViewLifecycleHandler.this.dispatchToCallbacks(data);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            JSONObject data = new JSONObject();
            JsonUtils.putBoolean(data, "onPause", true);
            WebViewLifecycleHandler.this.dispatchToCallbacks(data);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    public void onInactive() {
        // unregister ActivityLifecycleCallbacks
        ((Application) AppContext.getContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onActive() {
        // register ActivityLifecycleCallbacks
        ((Application) AppContext.getContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public String getName() {
        return "setWebViewLifecycleHandler";
    }
}
