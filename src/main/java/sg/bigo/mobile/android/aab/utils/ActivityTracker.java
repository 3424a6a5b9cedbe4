/*
 * Application lifecycle callback base class that turns per-activity events into app-level ones.
 * These events are first activity created, last activity destroyed, first resume, and moves
 * between foreground and background. Each framework callback is final: it first calls its
 * overridable hook, then updates the tracked sets and fires the derived event. Subclasses override
 * the empty hooks rather than the callbacks.
 */
package sg.bigo.mobile.android.aab.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds the activities between onStart and onStop; when it is empty, the app is in the
     * background.
     */
    private Set<Activity> startedActivities;
    private Set<Activity> createdActivities;
    /**
     * Set on the first resume and never cleared, so onFirstResumed fires once per tracker.
     */
    private volatile boolean resumedOnce;
    private volatile boolean inBackground;

    public ActivityTracker() {
        super();
        this.startedActivities = new HashSet<>();
        this.createdActivities = new HashSet<>();
        // Starts as background so that the very first onActivityStarted fires onEnterForeground.
        this.inBackground = true;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.onCreatedHook(activity, savedInstanceState);
        // Checked before adding, so this fires each time the count goes from zero to one, which
        // can happen again after every activity has been destroyed.
        if(this.createdActivities.size() == 0) {
            this.onFirstCreated();
        }
        this.createdActivities.add(activity);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        this.onDestroyedHook(activity);
        this.createdActivities.remove(activity);
        // Fires whenever the set is empty after removal, including when the removed activity was
        // never tracked.
        if(this.createdActivities.size() == 0) {
            this.onLastDestroyed();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        this.onPausedHook(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.onResumedHook(activity);
        if(!this.resumedOnce) {
            this.resumedOnce = true;
            this.onFirstResumed();
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        this.onSaveInstanceStateHook(activity, outState);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        this.onStartedHook(activity);
        this.startedActivities.add(activity);
        if(this.inBackground) {
            this.inBackground = false;
            this.onEnterForeground();
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        this.onStoppedHook(activity);
        this.startedActivities.remove(activity);
        // When switching between the app's own activities, the new one starts before the old one
        // stops, so the set does not empty and no background event fires.
        if(this.startedActivities.size() == 0) {
            this.inBackground = true;
            this.onEnterBackground();
        }
    }

    protected void onCreatedHook(Activity activity, Bundle savedInstanceState) {
    }

    protected void onDestroyedHook(Activity activity) {
    }

    protected void onEnterBackground() {
    }

    protected void onEnterForeground() {
    }

    protected void onFirstCreated() {
    }

    protected void onFirstResumed() {
    }

    protected void onLastDestroyed() {
    }

    protected void onPausedHook(Activity activity) {
    }

    protected void onResumedHook(Activity activity) {
    }

    protected void onSaveInstanceStateHook(Activity activity, Bundle outState) {
    }

    protected void onStartedHook(Activity activity) {
    }

    protected void onStoppedHook(Activity activity) {
    }
}
