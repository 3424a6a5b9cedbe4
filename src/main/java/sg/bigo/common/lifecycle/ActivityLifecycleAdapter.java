package sg.bigo.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Turns activity callbacks into app-level events: an activity added or removed, the app going to
 * the foreground or background, and the last activity gone.
 */
public abstract class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
    private int started;
    private int alive;

    protected void onActivityAdded(Activity activity) {
    }

    protected void onActivityRemoved(Activity activity) {
    }

    protected void onAppForeground() {
    }

    protected void onAppBackground() {
    }

    protected void onCurrentActivityCleared() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        alive++;
        onActivityAdded(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            onAppForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            onAppBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onActivityRemoved(activity);
        if (alive > 0 && --alive == 0) {
            onCurrentActivityCleared();
        }
    }
}
