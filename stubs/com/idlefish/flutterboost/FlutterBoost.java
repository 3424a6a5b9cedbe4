// Stand-in for FlutterBoost (the app ships its own fork; not served by any registry), under the
// names of FlutterBoost 1.x: the builder gathers the settings into a Platform and init keeps it.
// The engine (the embedding's stand-in) starts once, at init when whenEngineStart is IMMEDIATELY,
// else when the first activity is created: the lifecycle listener hears before and after, and the
// app's GeneratedPluginRegistrant adds the app's plugins to it.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.idlefish.flutterboost.interfaces.INativeRouter;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterBoost {
    private static final FlutterBoost INSTANCE = new FlutterBoost();
    private Platform platform;
    private FlutterEngine engine;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    public void init(Platform platform) {
        this.platform = platform;
        platform.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (platform.whenEngineStart == ConfigBuilder.ANY_ACTIVITY_CREATED) {
                    doInitialFlutter();
                }
            }

            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        if (platform.whenEngineStart == ConfigBuilder.IMMEDIATELY) {
            doInitialFlutter();
        }
    }

    /** Starts the engine unless it runs already. */
    public void doInitialFlutter() {
        if (engine != null) {
            return;
        }
        if (platform.lifecycleListener != null) {
            platform.lifecycleListener.beforeCreateEngine();
        }
        engine = new FlutterEngine();
        GeneratedPluginRegistrant.registerWith(engine);
        if (platform.lifecycleListener != null) {
            platform.lifecycleListener.onEngineCreated();
        }
    }

    public FlutterEngine engineProvider() {
        return engine;
    }

    public Platform platform() {
        return platform;
    }

    public interface BoostLifecycleListener {
        void beforeCreateEngine();

        void onEngineCreated();
    }

    /** The fork's hook that tells the engine whether it runs on an emulator. */
    public interface EmulatorChecker {
        boolean isEmulator();
    }

    public static class ConfigBuilder {
        public static final int IMMEDIATELY = 0;
        public static final int ANY_ACTIVITY_CREATED = 1;
        private final Platform platform = new Platform();

        public ConfigBuilder(Application app, INativeRouter router) {
            platform.app = app;
            platform.router = router;
        }

        public ConfigBuilder isDebug(boolean debug) {
            platform.debug = debug;
            return this;
        }

        public ConfigBuilder emulatorChecker(EmulatorChecker checker) {
            platform.emulatorChecker = checker;
            return this;
        }

        public ConfigBuilder whenEngineStart(int whenEngineStart) {
            platform.whenEngineStart = whenEngineStart;
            return this;
        }

        public ConfigBuilder renderMode(FlutterView.RenderMode renderMode) {
            platform.renderMode = renderMode;
            return this;
        }

        public ConfigBuilder lifecycleListener(BoostLifecycleListener listener) {
            platform.lifecycleListener = listener;
            return this;
        }

        public Platform build() {
            return platform;
        }
    }
}
