package com.valdetec.flutter_inappwebview.bigojs.handlers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.json.JSONObject;

import sg.bigo.web.utils.w_2;

/**
 * Dispatches activity resume and pause events to JS,
 * as {"onResume": true} or {"onPause": true}.
 */
public class WebViewLifecycleHandler extends sg.bigo.web.jsbridge.core.z {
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
            w_2.z(data, "onResume", true);
            WebViewLifecycleHandler.this.z(data);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            JSONObject data = new JSONObject();
            w_2.z(data, "onPause", true);
            WebViewLifecycleHandler.this.z(data);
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
        ((Application) sg.bigo.common.z.y()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void z() {
        // register ActivityLifecycleCallbacks
        ((Application) sg.bigo.common.z.y()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public String y() {
        return "setWebViewLifecycleHandler";
    }
}
