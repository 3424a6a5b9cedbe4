package sg.bigo.common;

import android.widget.Toast;

/**
 * Shows a debug message to the developer. Written from its caller: the class was missing.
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
