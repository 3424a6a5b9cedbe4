/*
 * Reads three settings from a native object: a configuration string, an integer switch and a tag
 * string. Callers hold the public abstract class. The private nested proxy keeps a native handle
 * and passes it to a matching native method for each getter. The proxy's constructor is private
 * and never called from Java, so native code creates these objects. The native object is freed at
 * most once, on an explicit destroy or during finalization.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

@Keep
public abstract class IVestBagConfig {

    public abstract String getConfigStr();

    public abstract int getSwitch();

    public abstract String getTags();

    @Keep
    private static final class CppProxy extends IVestBagConfig
    {
        /**
         * Handle given to each native getter and to nativeDestroy. It is final and checked to be
         * non-zero at construction.
         */
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero means the native methods below are never called with a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet returns the old flag and sets it to true in one atomic step. Only the
            // first of several destroy calls, such as explicit destroy plus finalize, frees the
            // native object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        // Below API 21 each native call is retried up to twice on UnsatisfiedLinkError.
        @Override
        public String getConfigStr()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    return native_getConfigStr(this.nativeRef);
                }
                catch (UnsatisfiedLinkError e)
                {
                    try
                    {
                        return native_getConfigStr(this.nativeRef);
                    }
                    catch (UnsatisfiedLinkError e1)
                    {
                        // No catch wraps this attempt, so a third UnsatisfiedLinkError in a row
                        // reaches the caller.
                        return native_getConfigStr(this.nativeRef);
                    }
                }
            }
            // On API 21 and above this single call is the only attempt.
            return native_getConfigStr(this.nativeRef);
        }
        private native String native_getConfigStr(long _nativeRef);

        @Override
        public int getSwitch()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    return native_getSwitch(this.nativeRef);
                }
                catch (UnsatisfiedLinkError e)
                {
                    try
                    {
                        return native_getSwitch(this.nativeRef);
                    }
                    catch (UnsatisfiedLinkError e1)
                    {
                        return native_getSwitch(this.nativeRef);
                    }
                }
            }
            return native_getSwitch(this.nativeRef);
        }
        private native int native_getSwitch(long _nativeRef);

        @Override
        public String getTags()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    return native_getTags(this.nativeRef);
                }
                catch (UnsatisfiedLinkError e)
                {
                    try
                    {
                        return native_getTags(this.nativeRef);
                    }
                    catch (UnsatisfiedLinkError e1)
                    {
                        return native_getTags(this.nativeRef);
                    }
                }
            }
            return native_getTags(this.nativeRef);
        }
        private native String native_getTags(long _nativeRef);
    }
}
