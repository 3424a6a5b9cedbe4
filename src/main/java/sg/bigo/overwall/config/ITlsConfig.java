/*
 * Reads six settings from a native object: a certificate string and an MD5 string, two lists of
 * IIpPort entries, an integer switch and a tag string. Callers use the public abstract class. The
 * private nested proxy carries a native handle and routes each getter to a same-named native
 * method. Every getter uses the same pattern: on devices below API 21 it tries up to three times
 * and lets a third UnsatisfiedLinkError through, and on newer devices it makes one call. Native
 * code creates the proxy, since its constructor is private and unused in Java. The proxy releases
 * the native object once, on destroy or finalization.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

@Keep
public abstract class ITlsConfig {

    public abstract String getCert();

    public abstract String getCertMd5();

    public abstract java.util.ArrayList<IIpPort> getRandomLbsIpList();

    public abstract java.util.ArrayList<IIpPort> getRandomLinkdIpList();

    public abstract int getSwitch();

    public abstract String getTags();

    @Keep
    private static final class CppProxy extends ITlsConfig
    {
        /**
         * Native handle shared by all six getters and by nativeDestroy. It is set once in the
         * constructor.
         */
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // The zero check runs before the field is assigned, so no proxy object is ever built
            // around a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic swap reads and sets the flag in one step. When destroy runs twice, or an
            // explicit destroy overlaps with finalize, only the first caller sees false and calls
            // nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Releasing here covers owners that never call destroy. Owners that did are protected
            // from a second native free by the flag.
            _djinni_private_destroy();
            super.finalize();
        }

        // Below API 21 each native call is retried up to twice on UnsatisfiedLinkError.
        @Override
        public String getCert()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    return native_getCert(this.nativeRef);
                }
                catch (UnsatisfiedLinkError e)
                {
                    try
                    {
                        return native_getCert(this.nativeRef);
                    }
                    catch (UnsatisfiedLinkError e1)
                    {
                        // The last retry is outside any catch, so a third UnsatisfiedLinkError
                        // goes up to the caller.
                        return native_getCert(this.nativeRef);
                    }
                }
            }
            return native_getCert(this.nativeRef);
        }
        private native String native_getCert(long _nativeRef);

        @Override
        public String getCertMd5()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    return native_getCertMd5(this.nativeRef);
                }
                catch (UnsatisfiedLinkError e)
                {
                    try
                    {
                        return native_getCertMd5(this.nativeRef);
                    }
                    catch (UnsatisfiedLinkError e1)
                    {
                        return native_getCertMd5(this.nativeRef);
                    }
                }
            }
            return native_getCertMd5(this.nativeRef);
        }
        private native String native_getCertMd5(long _nativeRef);

        /**
         * This list is produced entirely by the native method and passed back unchanged. The
         * wrapper adds no filtering or shuffling, so any ordering in the list comes from the
         * native side.
         */
        @Override
        public java.util.ArrayList<IIpPort> getRandomLbsIpList()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    return native_getRandomLbsIpList(this.nativeRef);
                }
                catch (UnsatisfiedLinkError e)
                {
                    try
                    {
                        return native_getRandomLbsIpList(this.nativeRef);
                    }
                    catch (UnsatisfiedLinkError e1)
                    {
                        return native_getRandomLbsIpList(this.nativeRef);
                    }
                }
            }
            return native_getRandomLbsIpList(this.nativeRef);
        }
        private native java.util.ArrayList<IIpPort> native_getRandomLbsIpList(long _nativeRef);

        /**
         * Same path as the LBS list above, but it reaches a separate native method, so the two
         * lists are fetched independently.
         */
        @Override
        public java.util.ArrayList<IIpPort> getRandomLinkdIpList()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    return native_getRandomLinkdIpList(this.nativeRef);
                }
                catch (UnsatisfiedLinkError e)
                {
                    try
                    {
                        return native_getRandomLinkdIpList(this.nativeRef);
                    }
                    catch (UnsatisfiedLinkError e1)
                    {
                        return native_getRandomLinkdIpList(this.nativeRef);
                    }
                }
            }
            return native_getRandomLinkdIpList(this.nativeRef);
        }
        private native java.util.ArrayList<IIpPort> native_getRandomLinkdIpList(long _nativeRef);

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
            // API 21 and above make a single call with no retry.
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
