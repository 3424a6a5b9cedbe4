/*
 * Reads four settings from a native object: two integers named max and min, an integer switch and
 * a tag string. Callers hold the public abstract class, and the private nested proxy is the only
 * implementation shown; it forwards each getter to a matching native method along with the handle
 * it was built with. Nothing in Java calls the proxy's private constructor, so instances are
 * created from native code. @Keep stops a shrinker from removing or renaming these names. The
 * native object is freed at most once, either by _djinni_private_destroy or by finalization.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

@Keep
public abstract class IRandomProtoConfig {

    public abstract int getMax();

    public abstract int getMin();

    public abstract int getSwitch();

    public abstract String getTags();

    @Keep
    private static final class CppProxy extends IRandomProtoConfig
    {
        /**
         * Handle to the native object. Every native_* call receives it, and because it is final it
         * stays the same for the proxy's whole life.
         */
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        /**
         * A zero handle is rejected with a RuntimeException, so a proxy that is built always holds
         * a non-zero handle.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet atomically sets the flag and returns its previous value. If destroy is
            // called twice, or races with finalize, only the first caller sees false and frees the
            // native object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // This frees the native side if the owner never called destroy. If the owner already
            // did, the flag turns this call into a no-op before the superclass finalizer runs.
            _djinni_private_destroy();
            super.finalize();
        }

        // Below API 21 each native call is retried up to twice on UnsatisfiedLinkError.
        @Override
        public int getMax()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    return native_getMax(this.nativeRef);
                }
                catch (UnsatisfiedLinkError e)
                {
                    try
                    {
                        return native_getMax(this.nativeRef);
                    }
                    catch (UnsatisfiedLinkError e1)
                    {
                        // This third attempt is not caught, so a third UnsatisfiedLinkError
                        // reaches the caller.
                        return native_getMax(this.nativeRef);
                    }
                }
            }
            // From API 21 on there is a single attempt, and any error goes straight to the caller.
            return native_getMax(this.nativeRef);
        }
        private native int native_getMax(long _nativeRef);

        @Override
        public int getMin()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    return native_getMin(this.nativeRef);
                }
                catch (UnsatisfiedLinkError e)
                {
                    try
                    {
                        return native_getMin(this.nativeRef);
                    }
                    catch (UnsatisfiedLinkError e1)
                    {
                        return native_getMin(this.nativeRef);
                    }
                }
            }
            return native_getMin(this.nativeRef);
        }
        private native int native_getMin(long _nativeRef);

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
