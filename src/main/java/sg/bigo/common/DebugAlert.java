package sg.bigo.common;

import android.widget.Toast;

/**
 * Shows a debug message to the developer.
 */
public final class DebugAlert {
    private DebugAlert() {
    }

    public static void show(final String message) {
        MainThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
