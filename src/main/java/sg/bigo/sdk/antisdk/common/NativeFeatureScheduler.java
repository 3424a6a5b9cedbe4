/*
 * Schedules three delayed native actions on the SDK worker. Each enable*Delayed method posts a
 * runnable that logs and then calls NativeGate, which loads and configures the native library on
 * first use. If AntiSdkConfig has no worker, the call does nothing and nothing is scheduled. Only
 * the pg path checks conditions before calling native code.
 */
package sg.bigo.sdk.antisdk.common;

import java.util.concurrent.atomic.AtomicBoolean;

import sg.bigo.sdk.antisdk.AntiSdkConfig;
import sg.bigo.sdk.antisdk.callback.FeatureFlags;
import sg.bigo.sdk.antisdk.integrity.IntegrityCheck;

public class NativeFeatureScheduler
{
    private static final String TAG;
    
    public static void enablePgDelayed(final long delayMillis) {
        final TaskScheduler worker = AntiSdkConfig.getWorker();
        if (worker != null) {
            worker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkLogger.logVerbose(getTag(), "enable pg.");
                    final FeatureFlags flags = AntiSdkConfig.getSettings().getFeatureFlags();
                    if (flags != null) {
                        // Null flags skip the release entirely. Otherwise pg is released if
                        // featureD is set, cr is active, protection is wanted, or the integrity
                        // check is off. Short-circuiting means cr and ce are called only when the
                        // checks before them were false.
                        if (flags.isFeatureD() || NativeGate.isCrActive() || NativeGate.shouldProtect() || !IntegrityCheck.isEnabled()) {
                            NativeGate.releasePg();
                        }
                    }
                }
            }, delayMillis);
        }
    }
    
    public static void enablePsDelayed(final long delayMillis) {
        final TaskScheduler worker = AntiSdkConfig.getWorker();
        if (worker != null) {
            worker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkLogger.logVerbose(getTag(), "enable ps.");
                    // Only forces the native load and one-time configuration through
                    // isNativeLoaded; the result is discarded.
                    NativeGate.preloadNative();
                }
            }, delayMillis);
        }
    }
    
    static String getTag() {
        return NativeFeatureScheduler.TAG;
    }
    
    public static void enableGgDelayed(final long delayMillis) {
        final TaskScheduler worker = AntiSdkConfig.getWorker();
        if (worker != null) {
            worker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkLogger.logVerbose(getTag(), "enable gg.");
                    NativeGate.triggerGg();
                }
            }, delayMillis);
        }
    }
    
    static {
        // TAG is the log tag all three runnables use through getTag.
        TAG = "z";
        new AtomicBoolean(false);
    }
}
