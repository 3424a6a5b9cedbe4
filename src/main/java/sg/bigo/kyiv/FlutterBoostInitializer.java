package sg.bigo.kyiv;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.idlefish.flutterboost.u_2;
import com.idlefish.flutterboost.x_2;

import io.flutter.embedding.android.FlutterView;
import io.flutter.view.FlutterNativeView;

import java.io.Serializable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import sg.bigo.common.NativeLoader;
import sg.bigo.kyiv.bridge2.KyivRouter;
import sg.bigo.mobile.android.flutter.terra.EmulatorChecker;

public class FlutterBoostInitializer {

  private static Timer observatoryTimer;

  /**
   * Debug only and started at most once. It logs the observatory URI every 5 seconds after a first
   * 5-second delay.
   */
  private static void startObservatoryLogging() {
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
    observatoryTimer.schedule(task, 5000, 5000);
  }

  static void onFlutterInit() {
    startObservatoryLogging();
  }

  /**
   * context must be the Application, because it is cast to one for the config builder.
   */
  public static void initFlutterBoost( Context context, boolean enableBoost, final EmulatorChecker checkEmulator) {
    // Routes page open requests coming from Flutter to native pages
    com.idlefish.flutterboost.c.w_2 platform = new com.idlefish.flutterboost.c.w_2() {
      @Override
      public void z(Context context,  String url, Serializable params, Map<String, Object> extraParams) {
        KyivRouter.instance.navigate(context, url, params, extraParams);
      }
    };

    x_2.x_3 lifecycleListener = new x_2.x_3() {
      @Override
      public void z() {
        onFlutterInit();
      }

      @Override
      public void y() {
        NativeLoader.loadLibrary("flutter");
      }
    };

    x_2.w_2 configBuilder = new x_2.w_2((Application) context, platform);
    configBuilder.z(DebugMode.isDebuggable());
    configBuilder.z(new x_2.y() {
      @Override
      public boolean z() {
        // A null checker counts as not an emulator.
        return checkEmulator != null && checkEmulator.isEmulator();
      }
    });
    configBuilder.z(enableBoost ? x_2.w_2.e : x_2.w_2.f);
    configBuilder.z(FlutterView.RenderMode.texture);
    configBuilder.z(lifecycleListener);
    u_2 flutterBoostConfig = configBuilder.z();
    x_2.c().z(flutterBoostConfig);
  }

}
