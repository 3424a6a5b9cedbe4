package com.valdetec.flutter_inappwebview.bigojs.handlers;

import android.app.Application;

import org.json.JSONObject;

import sg.bigo.web.utils.w_2;

/**
 * App lifecycle JS handler.
 * Dispatches {"onEnterForeground": true} or {"onEnterBackground": true} to JS.
 */
public class AppLifecycleHandler extends sg.bigo.web.jsbridge.core.z {
    // register android lifecycle Callback
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new sg.bigo.common.s.z() {
        @Override
        protected void w() {
            super.w();
            // enter foreground
            JSONObject data = new JSONObject();
            w_2.z(data, "onEnterForeground", true);
            AppLifecycleHandler.this.z(data);
        }

        @Override
        protected void x() {
            super.x();
            // enter background
            JSONObject data = new JSONObject();
            w_2.z(data, "onEnterBackground", true);
            AppLifecycleHandler.this.z(data);
        }
    };

    @Override
    public void onInactive() {
        ((Application) sg.bigo.common.z.y()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void z() {
        // 绑定Application 生命周期
        ((Application) sg.bigo.common.z.y()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    @Override
    public String y() {
        return "setAppLifecycleHandler";
    }
}
