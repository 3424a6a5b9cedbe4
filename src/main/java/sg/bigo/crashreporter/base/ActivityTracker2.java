/*
 * Tracks the app's activity state in static fields that a lifecycle adapter updates once init has
 * registered it. Until init is called with a non-null Application, the getters return their
 * starting values: foreground true, an empty name list and an empty current name. The adapter
 * keeps three things up to date: a list of activity class names with no repeats, the foreground
 * flag, and the most recently resumed activity. registerCallbacks passes extra callbacks to the
 * stored application, and does nothing before init.
 */
package sg.bigo.crashreporter.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;

import sg.bigo.common.lifecycle.ActivityLifecycleAdapter;

/**
 * Manage Activity
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ActivityTracker2 {

    private static Application application;
    /**
     * Component class names, each stored once because add is guarded by contains; getActivityNames
     * hands out this same list, so callers see later changes.
     */
    private static ArrayList<String> activityNames = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity;
    /**
     * Starts true, so isForeground reports foreground until the adapter first signals background.
     */
    private static boolean foreground = true;

    public static boolean isForeground() {
        return foreground;
    }

    public static ArrayList<String> getActivityNames() {
        return activityNames;
    }
    
    @NonNull
    public static String getCurrentActivityName() {
    		// Reads the field once so the null check and getClass use the same reference, even if
    		// a callback clears the field in between.
    		Activity activity = currentActivity;
    		return activity == null ? "" : activity.getClass().getSimpleName();
    }

    public static Application getApplication() {
        return application;
    }

    public static void init(Application application) {
        ActivityTracker2.application = application;

        if (application != null) {
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                @Override
                protected void onActivityAdded(Activity activity) {
                    // With two live instances of one activity class only one name is kept, so the
                    // first removal drops the name for both.
                    if (!activityNames.contains(activity.getComponentName().getClassName())) {
                        activityNames.add(activity.getComponentName().getClassName());
                    }
                }

                @Override
                public void onActivityRemoved(Activity activity) {
                    if (activityNames.contains(activity.getComponentName().getClassName())) {
                        // remove takes a String here, so it resolves to remove(Object) and deletes
                        // by equality, not by index.
                        activityNames.remove(activity.getComponentName().getClassName());
                    }
                }

                @Override
                protected void onAppBackground() {
                    foreground = false;
                }

                @Override
                protected void onAppForeground() {
                    foreground = true;
                }

                @Override
                protected void onCurrentActivityCleared() {
                    currentActivity = null;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Set on every resume and cleared only through onCurrentActivityCleared, so it
                    // can outlast the activity's pause.
                    currentActivity = activity;
                }
            });
        }
    }

    public static void registerCallbacks(@NonNull Application.ActivityLifecycleCallbacks callbacks) {
        // Local copy so the null check and the registration use the same reference.
        Application app = application;
        if (app != null) {
            app.registerActivityLifecycleCallbacks(callbacks);
        }
    }
}
