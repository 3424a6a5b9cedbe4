/*
 * Declares nine int step codes for mobile, numbered 0 through 8, as public constants with no other
 * logic. The private nested proxy has no getters. It only holds a non-zero native handle and frees
 * the native object once, through destroy or finalization.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

@Keep
public abstract class LbsMobileStepType {

    @Keep
    public static final int LBS_MOBILE_STEP_0 = 0;

    @Keep
    public static final int LBS_MOBILE_STEP_1 = 1;

    @Keep
    public static final int LBS_MOBILE_STEP_2 = 2;

    @Keep
    public static final int LBS_MOBILE_STEP_3 = 3;

    @Keep
    public static final int LBS_MOBILE_STEP_4 = 4;

    @Keep
    public static final int LBS_MOBILE_STEP_5 = 5;

    @Keep
    public static final int LBS_MOBILE_STEP_6 = 6;

    @Keep
    public static final int LBS_MOBILE_STEP_7 = 7;

    @Keep
    public static final int LBS_MOBILE_STEP_8 = 8;

    @Keep
    private static final class CppProxy extends LbsMobileStepType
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
            // Only the first of repeated or concurrent destroy calls gets false from getAndSet and
            // calls nativeDestroy.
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
