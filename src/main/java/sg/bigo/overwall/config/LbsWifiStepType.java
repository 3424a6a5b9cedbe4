/*
 * Declares int step codes for Wi-Fi as public constants: nine sequential steps from 0 to 8, plus
 * five more codes from 14 to 18. The private nested proxy has no getters. It only keeps a non-zero
 * native handle and releases it once.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

@Keep
public abstract class LbsWifiStepType {

    @Keep
    public static final int LBS_WIFI_STEP_0 = 0;

    @Keep
    public static final int LBS_WIFI_STEP_1 = 1;

    @Keep
    public static final int LBS_WIFI_STEP_2 = 2;

    @Keep
    public static final int LBS_WIFI_STEP_3 = 3;

    @Keep
    public static final int LBS_WIFI_STEP_4 = 4;

    @Keep
    public static final int LBS_WIFI_STEP_5 = 5;

    @Keep
    public static final int LBS_WIFI_STEP_6 = 6;

    @Keep
    public static final int LBS_WIFI_STEP_7 = 7;

    @Keep
    public static final int LBS_WIFI_STEP_8 = 8;

    /**
     * Numbering jumps from 8 to 14, so the values 9 through 13 match none of these constants.
     */
    @Keep
    public static final int LBS_WIFI_STEP_HTTP = 14;

    @Keep
    public static final int LBS_WIFI_STEP_TLS = 15;

    @Keep
    public static final int LBS_WIFI_STEP_FCM = 16;

    @Keep
    public static final int LBS_WIFI_STEP_WS = 17;

    @Keep
    public static final int LBS_WIFI_STEP_CL = 18;

    @Keep
    private static final class CppProxy extends LbsWifiStepType
    {
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet makes nativeDestroy run at most once, even when destroy and finalize both
            // reach this point.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
    }
}
