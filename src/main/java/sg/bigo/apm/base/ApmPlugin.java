package sg.bigo.apm.base;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Plugin for APM
 */
public abstract class ApmPlugin {

    /**
     * Get name of plugin
     */
    public abstract @NonNull
    String getName();

    /**
     * Initialize plugin with the application context.
     */
    public abstract boolean init(Context applicationContext);

    /**
     * Run plugin
     */
    public abstract void run();

    /**
     * Callback for an uncaught exception
     */
    public void onCrash(@NonNull Thread thread, @NonNull Throwable throwable) {
    }
}
