/*
 * Answers three Flutter queries on the "flutter_libapm" method channel: the display refresh rate,
 * the simple class name of the top native activity, and whether the app is in the foreground.
 * register binds one handler instance to the channel, and onMethodCall dispatches by method name.
 * Any other method name gets notImplemented.
 */
package sg.bigo.flutter.apm;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import sg.bigo.common.AppContext;

public class ApmPlugin implements MethodChannel.MethodCallHandler {

    public static void register(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_libapm");
        channel.setMethodCallHandler(new ApmPlugin());
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "FpsMonitor/getRefreshRate":
                result.success(getRefreshRate(AppContext.getContext()));
                break;
            case "getNativePage":
                // 获取 Native Activity
                Activity topActivity = AppContext.getTopActivity();
                // Sends an empty string rather than null when no top activity is tracked, so the
                // Dart side always receives a String.
                result.success(topActivity != null ? topActivity.getClass().getSimpleName() : "");
                break;
            case "isForeground":
                result.success(AppContext.isForeground());
                break;
            default:
                result.notImplemented();
        }
    }

    private int getRefreshRate(Context context) {
        int refreshRate;
        // Starts at 60 so that a failed display lookup still returns 60. Real rates are truncated
        // by the int cast, e.g. 59.94 Hz becomes 59.
        float rate = 60;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            rate = wm.getDefaultDisplay().getRefreshRate(); // 获取刷新率
            refreshRate = (int) rate;
        } catch (Exception e) {
            refreshRate = (int) rate;
        }
        return refreshRate;
    }
}
