/*
 * Measures app boot by watching main-looper messages and activity and fragment lifecycles until a
 * configured target page first draws or the app leaves the foreground. The looper dispatcher
 * decides from the first ActivityThread dispatch whether the boot is cold, then removes itself.
 * The activity tracker records each lifecycle step into the current BootStat and feeds every
 * created activity to the BootPageTrigger list. When a trigger reaches its target, draw watchers
 * stamp t0, t1 and t2, and finishBoot finalises the stat, dispatches it and starts a fresh one.
 * The static flags here and in BootStat are shared by every instance, and once
 * BootStat.sBootCompleted is set, init refuses and recording stops.
 */
package sg.bigo.apm.plugins.boot;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import sg.bigo.apm.Apm;
import sg.bigo.apm.base.ApmPlugin;
import sg.bigo.apm.common.ActivityTracker;
import sg.bigo.apm.common.AppUtils;
import sg.bigo.apm.common.LooperLogger;
import sg.bigo.apm.common.ProcessUtils;

/**
 * run does nothing, so all measuring is driven by the two listeners that init registers.
 */
public abstract class BootMonitor extends ApmPlugin {

    /**
     * Called when the first ActivityThread message is classified, with the cold-boot verdict just
     * stored in BootStat.sIsColdBoot.
     */
    public interface ColdBootListener {
        void onColdBoot(boolean isColdBoot);
    }

    /**
     * Set once the boot kind is settled, either by a looper message or by the first activity
     * start, so classification happens at most once per process.
     */
    private static boolean sStarted = false;

    /**
     * Once set, onCreatedActivity and the fragment view callback stop matching triggers.
     */
    private static boolean sBootTargetReached = false;

    /**
     * toString of the target activity instance; later stop and destroy events compare against it
     * so only that same instance can end the boot.
     */
    private static String sBootTargetName;

    private static ColdBootListener sColdBootListener;

    private final long startTime;

    /**
     * Replaced by finishBoot after each dispatch, so callbacks always append to the stat currently
     * being built.
     */
    private BootStat bootStat = new BootStat();

    /**
     * Triggers from config.getPath(); every created activity is offered to each of them.
     */
    private final List<BootPageTrigger> pageTargets;

    @NonNull
    private final BootConfig config;

    public BootMonitor(@NonNull BootConfig config) {
        super();
        this.config = config;
        // Absolute start stamp that finishBoot copies into the stat as the cold-boot baseline.
        this.startTime = config.getAppStartTime();
        this.pageTargets = this.config.getPath();
    }

    /**
     * Runs for every main-looper message until classification; each message is also appended to
     * bootStat, bounded by BootStat's length cap.
     */
    private LooperLogger.Dispatcher messageListener = new LooperLogger.Dispatcher() {
        @Override
        public void onMessage(@NonNull String msg) {
            if (!Apm.requireInstance().getConfig().isLogDisabled()) {
                Log.i("BootMonitor", "process:" + ProcessUtils.getProcessName() + ",msg:" + msg);
            }
            bootStat.appendMessage(msg);
            // Only an ActivityThread dispatch-start line (containing ">>") can decide the boot
            // kind.
            if (!sStarted && !TextUtils.isEmpty(msg) &&
                    msg.contains("android.app.ActivityThread") && msg.contains(">>")) {
                // On O_MR1 and earlier, messages with ": 140" or ": 118" are skipped without
                // setting sStarted, so the next ActivityThread message gets examined instead.
                if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && (msg.contains(": 140") || msg.contains(": 118")))) {
                    return;
                }

                // Example: on a device above O_MR1, a message containing ": 159" marks a cold boot
                // launched from an activity; any other first ActivityThread message marks a
                // non-cold boot.
                if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && msg.contains(": 100"))
                        || (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && msg.contains(": 159"))) {
                    Log.i("BootMonitor", "boot from Activity");
                    BootStat.sIsColdBoot = true;
                    BootStat.isLaunchedFromActivity = true;
                } else {
                    Log.i("BootMonitor", "boot from others");
                    BootStat.sIsColdBoot = false;
                    BootStat.isLaunchedFromActivity = false;
                }
                if (sColdBootListener != null) {
                    sColdBootListener.onColdBoot(BootStat.sIsColdBoot);
                }
                sStarted = true;
                // Removing the dispatcher also stops message logging, so later messages no longer
                // reach bootStat.
                LooperLogger.removeDispatcher(this);
            }
        }
    };

    /**
     * Records lifecycle steps with short tags (c, s, r, p, st) into bootStat's page list while the
     * boot is still running.
     */
    private ActivityTracker activityCallback = new ActivityTracker() {

        // Ensures firstActivity is the first created activity; toMap later reports is_bg from
        // whether it stayed null.
        boolean first = false;
        // Sticky OR across all triggers and activities: once any trigger has matched, later
        // mismatches no longer end the boot early.
        boolean matched = false;

        @Override
        protected void onCreatedActivity(Activity activity, Bundle savedInstanceState) {
            if (sBootTargetReached) {
                return;
            }
            bootStat.appendPage(activity.getClass().getSimpleName(), "c");
            if (!first) {
                first = true;
                bootStat.firstActivity = activity.getClass().getSimpleName();
            }
            // matchActivity disables a trigger whose first seen activity doesn't match; once a
            // trigger is counting, every created activity adds one. Example: trigger(Splash, 2):
            // Splash created gives count 1, Main created gives count 2, so the target is reached
            // on Main and its draw is watched.
            for (BootPageTrigger trigger : pageTargets) {
                matched |= trigger.matchActivity(activity.getClass());
                if (trigger.isTargetReached()) {
                    sBootTargetReached = true;
                    sBootTargetName = activity.toString();
                    watchActivityDraw(activity);
                } else if (trigger.isCountReached()) {
                    if (activity instanceof FragmentActivity) {
                        watchFragments(activity, trigger);
                    } else {
                        sBootTargetReached = true;
                        sBootTargetName = activity.toString();
                        watchActivityDraw(activity);
                    }
                }
            }
            // If no trigger has matched, the boot is marked complete without any stat being
            // dispatched.
            if (!matched) {
                BootStat.sBootCompleted = true;
            }
        }

        @Override
        public void onStartedActivity(Activity activity) {
            if (!BootStat.sBootCompleted) {
                bootStat.appendPage(activity.getClass().getSimpleName(), "s");
            }
            // If no looper message classified the boot, the first activity start closes
            // classification, and BootStat.sIsColdBoot keeps its current value.
            if (!sStarted) {
                sStarted = true;
                LooperLogger.removeDispatcher(messageListener);
            }
        }

        @Override
        protected void onResumedActivity(Activity activity) {
            if (!BootStat.sBootCompleted) {
                bootStat.appendPage(activity.getClass().getSimpleName(), "r");
            }
        }

        @Override
        public void onPausedActivity(Activity activity) {
            if (!BootStat.sBootCompleted) {
                bootStat.appendPage(activity.getClass().getSimpleName(), "p");
            }
        }

        @Override
        protected void onVisibleStopped(Activity activity) {
            if (!BootStat.sBootCompleted) {
                bootStat.appendPage(activity.getClass().getSimpleName(), "st");
                // the boot ends once the target activity itself stops
                if (sBootTargetReached && activity.toString().equals(sBootTargetName)) {
                    BootStat.sBootCompleted = true;
                }
            }
        }

        // Same end rule as a visible stop: only the recorded target instance ends the boot, and no
        // stat is dispatched.
        @Override
        public void onDestroyedActivity(Activity activity) {
            if (!BootStat.sBootCompleted) {
                if (sBootTargetReached && activity.toString().equals(sBootTargetName)) {
                    BootStat.sBootCompleted = true;
                }
            }
        }

        // Once every activity has stopped, the boot is treated as over without dispatching a stat.
        @Override
        protected void onAllStopped() {
            BootStat.sBootCompleted = true;
        }

        @Override
        protected void onForeground() {
            if (!BootStat.sBootCompleted) {
                bootStat.appendPage("fg", "fg");
            }
        }

        // Leaving the foreground before the target draws ends the boot as
        // END_TYPE_ENTER_BACKGROUND; t2 is stamped here, while t0 and t1 keep whatever a draw
        // watcher set, zero if none.
        @Override
        protected void onBackground() {
            if (!BootStat.sBootCompleted) {
                BootStat.sBootCompleted = true;
                bootStat.appendPage("bg", "bg");
                bootStat.t2 = SystemClock.elapsedRealtime();
                bootStat.endType = BootStat.END_TYPE_ENTER_BACKGROUND;
                finishBoot();
            }
        }
    };

    /**
     * end() must run before the async dispatch, since it turns stamps into offsets and snapshots
     * the buffers. The new BootStat keeps later callbacks from writing into the dispatched one,
     * and clearing sIsColdBoot makes any later stat measure from its own t0.
     */
    private void finishBoot() {
        bootStat.appStartTime = startTime;
        bootStat.end();
        Apm.requireInstance().getHandlerRegistry().dispatchAsync(this, bootStat);
        BootStat.sIsColdBoot = false;
        bootStat = new BootStat();
    }

    /**
     * Returns false and registers nothing below Jelly Bean, after a boot has already completed, or
     * when app boot monitoring is off in config.
     */
    @Override
    public boolean init(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }
        if (BootStat.sBootCompleted) {
            return false;
        }
        if (config.isAppBootEnabled()) {
            LooperLogger.addDispatcher(messageListener);
            AppUtils.registerLifecycleCallbacks(activityCallback);
            return true;
        }
        return false;
    }

    @Override
    public void run() {

    }

    /**
     * Registers recursive fragment callbacks (the true flag) on the activity's support
     * FragmentManager, recording fragment steps and checking triggers as each fragment view is
     * created.
     */
    private void watchFragments(final Activity activity,
                                final BootPageTrigger trigger) {
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            /**
             * fragment lifecycle should be tracked before activity boot completed
             */
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                if (!BootStat.sBootCompleted) {
                    bootStat.appendPage(f.getClass().getSimpleName(), "a");
                }
            }

            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (!BootStat.sBootCompleted) {
                    bootStat.appendPage(f.getClass().getSimpleName(), "c");
                }
            }

            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View v, Bundle savedInstanceState) {
                if (sBootTargetReached) {
                    return;
                }
                // setPendingFragment stores the fragment only on triggers whose activity count is
                // met, and isTargetReached then compares simple names. Example: trigger(Main, 1,
                // HomeFragment): after Main is created, creating HomeFragment's view reaches the
                // target.
                for (BootPageTrigger item : pageTargets) {
                    item.setPendingFragment(fragment.getClass());
                    if (item.isTargetReached()) {
                        sBootTargetReached = true;
                        // Unregistering here also stops fragment step recording for this activity.
                        watchFirstDraw(fragment, v);
                        ((FragmentActivity) activity)
                                .getSupportFragmentManager()
                                .unregisterFragmentLifecycleCallbacks(this);
                    }
                }
            }

            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                if (!BootStat.sBootCompleted) {
                    bootStat.appendPage(f.getClass().getSimpleName(), "st");
                }
            }

            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (!BootStat.sBootCompleted) {
                    bootStat.appendPage(f.getClass().getSimpleName(), "r");
                }
            }

            @Override
            public void onFragmentPaused(FragmentManager fm, Fragment f) {
                if (!BootStat.sBootCompleted) {
                    bootStat.appendPage(f.getClass().getSimpleName(), "p");
                }
            }
        }, true);
    }

    /**
     * t0 marks when the target fragment was identified; its root's first pre-draw stamps t1 and t2
     * together and finishes the boot, and the listener then removes itself.
     */
    private void watchFirstDraw(final Fragment fragment, final View fragmentRootView) {
        bootStat.t0 = SystemClock.elapsedRealtime();
        bootStat.endPoint = fragment.getClass().getSimpleName();
        fragmentRootView.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!BootStat.sBootCompleted) {
                            bootStat.t1 = SystemClock.elapsedRealtime();
                            bootStat.t2 = SystemClock.elapsedRealtime();
                            BootStat.sBootCompleted = true;
                            bootStat.endType = BootStat.END_TYPE_NORMAL;
                            finishBoot();
                        }
                        fragmentRootView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
    }

    /**
     * t0 is when the target activity was identified, t1 is the decor view's first pre-draw, and t2
     * is the first draw of a 1x1 tag view added to the decor, which finishes the boot. When the
     * decor isn't a FrameLayout, nothing is watched, and the boot ends only through the other
     * completion paths.
     */
    private void watchActivityDraw(final Activity activity) {
        bootStat.t0 = SystemClock.elapsedRealtime();
        bootStat.endPoint = activity.getClass().getSimpleName();
        final View decorView = activity.getWindow().getDecorView();
        if (decorView instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) decorView;
            frameLayout.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            bootStat.t1 = SystemClock.elapsedRealtime();
                            frameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
            // Added as the decor's last child, so it draws after the existing children in the same
            // pass.
            BootTagView tagView = new BootTagView(activity);
            tagView.setLastDrawListener(new BootTagView.LastDrawListener() {
                @Override
                public void onDraw() {
                    // The guard stops a second dispatch if the boot already ended, for example by
                    // going to background first.
                    if (!BootStat.sBootCompleted) {
                        bootStat.t2 = SystemClock.elapsedRealtime();
                        BootStat.sBootCompleted = true;
                        bootStat.endType = BootStat.END_TYPE_NORMAL;
                        finishBoot();
                    }
                }
            });
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(1, 1, Gravity.BOTTOM | Gravity.RIGHT);
            frameLayout.addView(tagView, params);
        }
    }
}
