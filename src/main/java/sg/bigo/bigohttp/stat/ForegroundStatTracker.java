/*
 * Forwards app foreground and background transitions, detected by ForegroundTracker from its count
 * of started activities, to HttpStatManager, which passes them on to HttpStatCollector.
 */
package sg.bigo.bigohttp.stat;

import android.app.Application;

import androidx.annotation.NonNull;

public class ForegroundStatTracker extends ForegroundTracker {
    @Override protected void onForeground() {
        HttpStatManager.getInstance().setForeground(true);
    }

    @Override protected void onBackground() {
        HttpStatManager.getInstance().setForeground(false);
    }

    void register(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }
}
