/*
 * Reads three settings from a native object: an integer switch, a tag string and a whitelist of
 * strings. Callers use the public abstract class. The private nested proxy holds a native handle
 * and routes each getter through a matching native method. The proxy's constructor is private and
 * unused in Java, so native code creates instances. The native object is freed once, on destroy or
 * finalization.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

@Keep
public abstract class IWebviewConfig {

    public abstract int getSwitch();

    public abstract String getTags();

    public abstract java.util.ArrayList<String> getWhiteList();

    @Keep
    private static final class CppProxy extends IWebviewConfig
    {
        /**
         * Handle passed to each native getter and to nativeDestroy. It is final and is never zero
         * once the constructor returns.
         */
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // The check runs before assignment, so a zero handle never gets stored.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet lets only the first destroy call through. Repeated or overlapping calls
            // from the owner and from finalize see true and do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Frees the native side for owners that never called destroy, then lets the superclass
            // finalizer run.
            _djinni_private_destroy();
            super.finalize();
        }

        // Below API 21 each native call is retried up to twice on UnsatisfiedLinkError.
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

        @Override
        public java.util.ArrayList<String> getWhiteList()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    return native_getWhiteList(this.nativeRef);
                }
                catch (UnsatisfiedLinkError e)
                {
                    try
                    {
                        return native_getWhiteList(this.nativeRef);
                    }
                    catch (UnsatisfiedLinkError e1)
                    {
                        // A third UnsatisfiedLinkError is not caught here and reaches the caller.
                        return native_getWhiteList(this.nativeRef);
                    }
                }
            }
            // The whitelist is returned exactly as the native method built it. From API 21 on,
            // only this one call is made.
            return native_getWhiteList(this.nativeRef);
        }
        private native java.util.ArrayList<String> native_getWhiteList(long _nativeRef);
    }
}
