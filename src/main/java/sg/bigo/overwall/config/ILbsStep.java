/*
 * One step read from native code, consisting of an int step type and an int wait time. A CppProxy
 * serves both values by forwarding to native code with its non-zero handle, and frees that handle
 * once through _djinni_private_destroy or finalize.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
abstract public class ILbsStep {
    /**
     * Both ints come from native code unchanged. Java defines no unit for the wait time and no set
     * of valid step types.
     */
    abstract public int getStepType();

    abstract public int getWaitTime();

    @Keep
    private static final class CppProxy extends ILbsStep
    {
        /**
         * Native handle, checked non-zero at construction and never reassigned.
         */
        private final long nativeRef;
        /**
         * Only the first getAndSet(true) returns false, so the native object is freed once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * The getters do not consult destroyed, so no getter should be called after this.
         */
        public void _djinni_private_destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Frees the handle on garbage collection if no explicit destroy happened first.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public int getStepType()
        {
            // Below API 21, an UnsatisfiedLinkError triggers the same call again, up to three
            // attempts in all. An error from the third attempt reaches the caller, for example
            // when the native library never binds.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getStepType(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getStepType(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getStepType(nativeRef);
                    }
                }
            } else {
                return native_getStepType(this.nativeRef);
            }
        }

        private native int native_getStepType(long _nativeRef);

        @Override
        public int getWaitTime()
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getWaitTime(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getWaitTime(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getWaitTime(nativeRef);
                    }
                }
            } else {
                return native_getWaitTime(this.nativeRef);
            }
        }

        private native int native_getWaitTime(long _nativeRef);

        /**
         * Called only from _djinni_private_destroy, at most once.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
