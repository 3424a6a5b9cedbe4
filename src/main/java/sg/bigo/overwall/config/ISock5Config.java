/*
 * Reads three settings from a native object: an integer switch, a tag string and a list of URL
 * strings. The public abstract class is the type callers use. Its private nested proxy holds a
 * native handle and sends each getter to a same-named native method. Only native code can create
 * the proxy, because nothing in Java calls its private constructor. Its native counterpart is
 * released once, either by an explicit destroy or during finalization.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

@Keep
public abstract class ISock5Config {

    public abstract int getSwitch();

    public abstract String getTags();

    public abstract java.util.ArrayList<String> getUrls();

    @Keep
    private static final class CppProxy extends ISock5Config
    {
        /**
         * Non-zero handle passed to every native getter and to nativeDestroy. It is final and is
         * never reassigned.
         */
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero here means the getters never pass a zero handle to native code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first caller gets false from getAndSet. Repeated or concurrent destroy
            // calls, including the one from finalize, therefore free the native object once.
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
                        // Unlike the two calls above it, this one is not wrapped, so a third
                        // UnsatisfiedLinkError propagates.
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
        public java.util.ArrayList<String> getUrls()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    return native_getUrls(this.nativeRef);
                }
                catch (UnsatisfiedLinkError e)
                {
                    try
                    {
                        return native_getUrls(this.nativeRef);
                    }
                    catch (UnsatisfiedLinkError e1)
                    {
                        return native_getUrls(this.nativeRef);
                    }
                }
            }
            // The list comes straight back from the native method and this wrapper does not touch
            // it. Whatever the native side returns, including its element order, is what the
            // caller sees.
            return native_getUrls(this.nativeRef);
        }
        private native java.util.ArrayList<String> native_getUrls(long _nativeRef);
    }
}
