/*
 * Turns the Application's activity lifecycle callbacks into foreground and background transitions
 * for subclasses. Each final callback first forwards to a matching overridable hook. The start and
 * stop callbacks then keep a set of started activities, and an idle flag makes onForeground fire
 * only on the first start after the set was empty and onBackground when it empties again. A
 * destroy that leaves no started activity also triggers onAllStopped.
 */
package sg.bigo.apm.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.RestrictTo;

import java.util.HashSet;
import java.util.Set;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds activities between onStart and onStop; its size, not a counter, decides the
     * transitions, so a repeated start of the same activity counts once.
     */
    private Set<Activity> startedActivities = new HashSet<>();
    /**
     * Starts true so the very first start reports foreground; e.g. A starts gives foreground, B
     * starts gives nothing, and once both A and B stop, background follows.
     */
    private boolean idle = true;

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        onCreatedActivity(activity, bundle);
        return;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        onDestroyedActivity(activity);
        // Checked after the hook, so onAllStopped runs whenever a destroy happens while no
        // activity is started.
        if (startedActivities.size() == 0) {
            onAllStopped();
            return;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        onPausedActivity(activity);
        return;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        onResumedActivity(activity);
        return;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        onSaveState(activity, bundle);
        return;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        onStartedActivity(activity);

        startedActivities.add(activity);
        if (idle) {
            idle = false;
            onForeground();
        }

    }

    @Override
    public final void onActivityStopped(Activity activity) {
        onVisibleStopped(activity);

        startedActivities.remove(activity);
        if (startedActivities.size() == 0) {
            idle = true;
            onBackground();
        }

    }

    protected void onVisibleStopped(Activity activity) {

    }

    protected void onForeground() {

    }

    protected void onBackground() {

    }

    /*========== 与Activity回调时的生命周期保持一致 ==========*/

    protected void onCreatedActivity(Activity activity, Bundle bundle) {

    }

    public void onStartedActivity(Activity activity) {

    }

    public void onSaveState(Activity activity, Bundle bundle) {

    }

    protected void onResumedActivity(Activity activity) {

    }

    public void onPausedActivity(Activity activity) {

    }

    protected void onAllStopped() {

    }

    public void onDestroyedActivity(Activity activity) {

    }

}
