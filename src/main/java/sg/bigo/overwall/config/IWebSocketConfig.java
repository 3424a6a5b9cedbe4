/*
 * Reads three settings from a native object: a list of domain strings, an integer switch and a tag
 * string. The public abstract class is what callers use. Its private nested proxy holds a native
 * handle and forwards each getter to a native method of the same name. Nothing in Java calls the
 * proxy's constructor, so native code creates it. The native object is released once, through
 * _djinni_private_destroy or finalization.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

@Keep
public abstract class IWebSocketConfig {

    public abstract java.util.ArrayList<String> getDomainList();

    public abstract int getSwitch();

    public abstract String getTags();

    @Keep
    private static final class CppProxy extends IWebSocketConfig
    {
        /**
         * Native handle used by every getter and by nativeDestroy. It cannot change after
         * construction.
         */
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle makes construction fail with a RuntimeException, so no proxy exists
            // with a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Setting the flag and reading its old value happen as one atomic operation. A second
            // destroy, or finalize after an explicit destroy, sees true and skips nativeDestroy.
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
        public java.util.ArrayList<String> getDomainList()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    return native_getDomainList(this.nativeRef);
                }
                catch (UnsatisfiedLinkError e)
                {
                    try
                    {
                        return native_getDomainList(this.nativeRef);
                    }
                    catch (UnsatisfiedLinkError e1)
                    {
                        // This third attempt is not caught, so its UnsatisfiedLinkError
                        // propagates.
                        return native_getDomainList(this.nativeRef);
                    }
                }
            }
            // The domain list comes back exactly as the native method returns it. On API 21 and
            // above there is one attempt.
            return native_getDomainList(this.nativeRef);
        }
        private native java.util.ArrayList<String> native_getDomainList(long _nativeRef);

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
