// Stand-in for FlutterBoost's Platform (not served by any registry): the settings that
// FlutterBoost.ConfigBuilder gathered.
package com.idlefish.flutterboost;

import android.app.Application;

import com.idlefish.flutterboost.interfaces.INativeRouter;

import io.flutter.embedding.android.FlutterView;

public class Platform {
    public Application app;
    public INativeRouter router;
    public boolean debug;
    public FlutterBoost.EmulatorChecker emulatorChecker;
    public int whenEngineStart;
    public FlutterView.RenderMode renderMode;
    public FlutterBoost.BoostLifecycleListener lifecycleListener;
}
