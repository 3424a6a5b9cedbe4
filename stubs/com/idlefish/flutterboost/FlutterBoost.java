// Stand-in for FlutterBoost (the app ships its own fork; not served by any registry), under the
// names of FlutterBoost 1.x: the builder gathers the settings into a Platform and init keeps it.
// No Flutter engine exists here, so none is started and the lifecycle listener is not called.
package com.idlefish.flutterboost;

import android.app.Application;

import com.idlefish.flutterboost.interfaces.INativeRouter;

import io.flutter.embedding.android.FlutterView;

public class FlutterBoost {
    private static final FlutterBoost INSTANCE = new FlutterBoost();
    private Platform platform;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    public void init(Platform platform) {
        this.platform = platform;
    }

    /** Starts the engine in the real library; none exists here, so nothing starts. */
    public void doInitialFlutter() {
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
