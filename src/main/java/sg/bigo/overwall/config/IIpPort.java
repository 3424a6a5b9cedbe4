/*
 * Address pair read from native code, with both the IP and the port returned as strings. The
 * CppProxy owns one non-zero native handle, forwards each getter with it, and frees it at most
 * once through _djinni_private_destroy or finalize.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
abstract public class IIpPort
{
    abstract public String getIp();
    /**
     * The port is a String, not an int, so callers parse it themselves and must cope with text
     * that is not a number.
     */
    abstract public String getPort();

    @Keep
    private static final class CppProxy extends IIpPort
    {
        /**
         * Set once and never zero, as the constructor enforces.
         */
        private final long nativeRef;
        /**
         * Ensures nativeDestroy runs once even when an explicit destroy and finalize both happen.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * After this call the getters would still pass the same handle, because they do not check
         * destroyed, so the proxy must not be used again.
         */
        public void _djinni_private_destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public String getIp()
        {
            // Below API 21, the native call gets up to three attempts when it throws
            // UnsatisfiedLinkError, and the third error propagates. Otherwise it gets one attempt.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getIp(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getIp(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getIp(nativeRef);
                    }
                }
            } else {
                return native_getIp(this.nativeRef);
            }
        }

        private native String native_getIp(long _nativeRef);

        @Override
        public String getPort()
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getPort(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getPort(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getPort(nativeRef);
                    }
                }
            } else {
                return native_getPort(this.nativeRef);
            }
        }

        private native String native_getPort(long _nativeRef);

        /**
         * Reached only through _djinni_private_destroy.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
