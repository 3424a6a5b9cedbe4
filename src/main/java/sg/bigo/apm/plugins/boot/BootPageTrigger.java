/*
 * Tracks one expected launch path by counting created activities from a given start activity and
 * reporting when the count equals targetCount, optionally also requiring a fragment with a given
 * simple name. Counting begins only if the first activity it sees has activityClass's name; a
 * mismatch there disables it for good, and once counting, every later activity adds one whatever
 * its class.
 */
package sg.bigo.apm.plugins.boot;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class BootPageTrigger {

    private final Class<? extends Activity> activityClass;
    private final Class<? extends Fragment> fragmentClass;
    private final int targetCount;
    private int count = 0;
    private boolean disabled = false;

    /**
     * Set only while the activity count equals targetCount.
     */
    private Class<? extends Fragment> pendingFragment;

    public BootPageTrigger(Class<? extends Activity> activityClass, int targetCount) {
        this.activityClass = activityClass;
        this.targetCount = targetCount;
        this.fragmentClass = null;
    }

    public BootPageTrigger(Class<? extends Activity> activityClass, int targetCount, Class<? extends Fragment> fragmentClass) {
        this.activityClass = activityClass;
        this.targetCount = targetCount;
        this.fragmentClass = fragmentClass;
    }

    public boolean hasFragment() {
        return fragmentClass != null;
    }

    private boolean isCounting() {
        return count > 0;
    }

    public void increment() {
        count++;
    }

    /**
     * The fragment check compares simple names, so same-named classes from different packages also
     * match.
     */
    public boolean isTargetReached() {
        if (!hasFragment()) {
            return count == targetCount;
        } else {
            return count == targetCount && pendingFragment != null
                    && (fragmentClass.getSimpleName().equals(pendingFragment.getSimpleName()));
        }
    }

    public boolean setPendingFragment(Class<? extends Fragment> fragment) {
        boolean isActivityReached = count == targetCount;
        if (isActivityReached) {
            pendingFragment = fragment;
            return true;
        }
        return false;
    }

    /**
     * Returns true when the activity was counted, which BootMonitor ORs into its matched flag.
     */
    public boolean matchActivity(Class<? extends Activity> activity) {
        if (disabled) {
            return false;
        }
        if (isCounting()) {
            increment();
        } else {
            if (activity.getName().equals(activityClass.getName())) {
                increment();
            } else {
                disabled = true;
                return false;
            }
        }
        return true;
    }

    public boolean isCountReached() {
        return count == targetCount;
    }
}
