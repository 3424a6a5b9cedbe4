package sg.bigo.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen heights in pixels.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * The whole screen, system bars included.
     */
    public static int getRealHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * The screen less the navigation bar.
     */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The height of the activity's content view.
     */
    public static int getContentHeight(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(android.R.id.content).getHeight();
    }
}
