package sg.bigo.common;

import android.widget.Toast;

/**
 * Shows a short toast on the main thread.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(final String message) {
        MainThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
