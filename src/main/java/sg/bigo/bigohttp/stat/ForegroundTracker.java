/*
 * Turns Android activity lifecycle callbacks into app-level foreground and background events. Each
 * framework callback is final and first calls an overridable per-activity hook, then updates a set
 * of currently started activities. onForeground fires when an activity starts while the tracker is
 * in background, and onBackground fires when a stop leaves the set empty. Subclasses override only
 * the hooks they need.
 */
package sg.bigo.bigohttp.stat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds activities between onActivityStarted and onActivityStopped, not every created one;
     * being a set, a repeated start of the same activity counts once.
     */
    private Set<Activity> activities = new HashSet();
    /**
     * Starts true so the first activity ever started triggers onForeground.
     */
    private boolean inBackground = true;

    public ForegroundTracker() {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.onActivityCreate(activity, savedInstanceState);
        // Checks started activities, not created ones, so this fires whenever an activity is
        // created while none is started, not just once per process.
        if (this.activities == null || this.activities.size() == 0) {
            this.onFirstActivityCreated();
        }

    }

    protected void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    protected void onFirstActivityCreated() {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        this.onActivityDestroy(activity);
        if (this.activities.size() == 0) {
            this.onAllActivitiesDestroyed();
        }

    }

    protected void onActivityDestroy(Activity activity) {
    }

    protected void onAllActivitiesDestroyed() {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        this.onActivityPause(activity);
    }

    protected void onActivityPause(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.onActivityResume(activity);
    }

    protected void onActivityResume(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        this.onActivitySaveState(activity, outState);
    }

    protected void onActivitySaveState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        this.onActivityStart(activity);
        this.activities.add(activity);
        if (this.inBackground) {
            this.inBackground = false;
            this.onForeground();
        }

    }

    protected void onActivityStart(Activity activity) {
    }

    protected void onForeground() {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        this.onActivityStop(activity);
        this.activities.remove(activity);
        if (this.activities.size() == 0) {
            this.inBackground = true;
            this.onBackground();
        }

    }

    protected void onActivityStop(Activity activity) {
    }

    protected void onBackground() {
    }
}
