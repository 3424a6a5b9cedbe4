/*
 * Turns the platform's activity lifecycle callbacks into overridable hooks and derives foreground
 * and background changes from the set of started activities. Each callback is final and first
 * calls its matching hook. Start and stop then update the started set: the first start after the
 * set empties fires onEnterForeground, and the stop that empties it fires onEnterBackground.
 * onAllActivitiesDestroyed fires when a destroy finds no activity started.
 */
package sg.bigo.crashreporter.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.RestrictTo;

import java.util.HashSet;
import java.util.Set;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities between start and stop. Because it is a HashSet, a repeated start of the same
     * activity counts once, and its first stop removes it.
     */
    private Set<Activity> activities = new HashSet<>();

    @Override
    public final void onActivityCreated(Activity activity,
                                        Bundle savedInstanceState) {
        onCreateActivity(activity, savedInstanceState);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        onDestroyActivity(activity);

        // Only stops empty the set, so this tests whether anything is still started, not how many
        // activities still exist.
        if (activities.size() == 0) {
            onAllActivitiesDestroyed();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        onPauseActivity(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        onResumeActivity(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        onSaveActivityState(activity, outState);
    }

    /**
     * Starts true so that the very first start reports entering the foreground; it is reset only
     * when the started set empties.
     */
    private boolean inBackground = true; // default is in background

    @Override
    public final void onActivityStarted(Activity activity) {
        onStartActivity(activity);

        activities.add(activity);
        if (inBackground) {
            inBackground = false;
            onEnterForeground();
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        onStopActivity(activity);
        activities.remove(activity);
        if (activities.size() == 0) {
            inBackground = true;
            onEnterBackground();
        }
    }

    protected void onEnterBackground() {
    }

    protected void onStopActivity(Activity activity) {

    }

    protected void onAllActivitiesDestroyed() {

    }

    protected void onEnterForeground() {
    }

    public void onStartActivity(Activity activity) {

    }

    public void onSaveActivityState(Activity activity, Bundle outState) {

    }

    protected void onResumeActivity(Activity activity) {

    }

    public void onPauseActivity(Activity activity) {

    }

    protected void onCreateActivity(Activity activity, Bundle bundle) {

    }

    public void onDestroyActivity(Activity activity) {

    }

}
