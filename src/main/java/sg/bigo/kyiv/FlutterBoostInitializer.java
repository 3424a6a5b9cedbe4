/*
 * Configures and starts FlutterBoost for the application. Native page requests from Flutter are
 * passed to KyivRouter, and the flutter native library is loaded just before the engine is
 * created. Once the engine exists, a debug-only timer starts logging the observatory uri. The
 * debug flag and emulator check given to the library come from DebugMode and the optional
 * EmulatorChecker.
 */
package sg.bigo.kyiv;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.Platform;
import com.idlefish.flutterboost.interfaces.INativeRouter;

import io.flutter.embedding.android.FlutterView;
import io.flutter.view.FlutterNativeView;

import java.io.Serializable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import sg.bigo.common.NativeLibLoader;
import sg.bigo.kyiv.bridge2.KyivRouter;
import sg.bigo.mobile.android.flutter.terra.EmulatorChecker;

public class FlutterBoostInitializer {

  private static Timer observatoryTimer;

  private static void startObservatoryLogging() {
    // Starts at most once per process, because the timer field stays set after the first start;
    // nothing starts outside debug mode.
    if (!DebugMode.isDebuggable() || observatoryTimer != null) {
      return;
    }
    observatoryTimer = new Timer();
    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        String uri = FlutterNativeView.getObservatoryUri();
        if (!TextUtils.isEmpty(uri)) {
          Log.v("flutter", "Observatory listening on " + uri);
        }
      }
    };
    // The first check runs after five seconds, then every five seconds; an empty uri logs nothing.
    observatoryTimer.schedule(task, 5000, 5000);
  }

  static void onFlutterInit() {
    startObservatoryLogging();
  }

  public static void initFlutterBoost( Context context, boolean enableBoost, final EmulatorChecker checkEmulator) {
    // Routes page open requests coming from Flutter to native pages
    INativeRouter platform = new INativeRouter() {
      @Override
      public void openContainer(Context context,  String url, Serializable params, Map<String, Object> extraParams) {
        KyivRouter.instance.navigate(context, url, params, extraParams);
      }
    };

    FlutterBoost.BoostLifecycleListener lifecycleListener = new FlutterBoost.BoostLifecycleListener() {
      @Override
      public void onEngineCreated() {
        onFlutterInit();
      }

      @Override
      public void beforeCreateEngine() {
        NativeLibLoader.loadLibrary("flutter");
      }
    };

    // The cast requires the context to be the Application itself; an activity context throws
    // ClassCastException.
    FlutterBoost.ConfigBuilder configBuilder = new FlutterBoost.ConfigBuilder((Application) context, platform);
    configBuilder.isDebug(DebugMode.isDebuggable());
    configBuilder.emulatorChecker(new FlutterBoost.EmulatorChecker() {
      @Override
      public boolean isEmulator() {
        // A null checker counts as not an emulator.
        return checkEmulator != null && checkEmulator.isEmulator();
      }
    });
    // With boost enabled the engine starts at once; otherwise it waits until any activity is
    // created.
    configBuilder.whenEngineStart(enableBoost ? FlutterBoost.ConfigBuilder.IMMEDIATELY : FlutterBoost.ConfigBuilder.ANY_ACTIVITY_CREATED);
    configBuilder.renderMode(FlutterView.RenderMode.texture);
    configBuilder.lifecycleListener(lifecycleListener);
    Platform flutterBoostConfig = configBuilder.build();
    FlutterBoost.instance().init(flutterBoostConfig);
  }

}
