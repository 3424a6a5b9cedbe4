/*
 * Declares an abstract pair of string getters, getDomain and getHost, and a hidden CppProxy
 * subclass that answers both by passing a stored native handle to JNI methods. The proxy owns that
 * handle and frees it at most once, either when _djinni_private_destroy is called or when the
 * garbage collector finalizes the object.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class IDomainFronting {
    @Keep
    public IDomainFronting() {
    }

    @Keep
    public abstract String getDomain();

    @Keep
    public abstract String getHost();

    @Keep
    private static final class CppProxy extends IDomainFronting {
        /**
         * Starts false; the first destroy call flips it to true, and that call alone releases the
         * native object.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native String native_getDomain(long nativeRef);

        private native String native_getHost(long nativeRef);

        /**
         * Rejects a zero handle with RuntimeException, so no proxy can exist that would pass zero
         * to the native getters.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        public void _djinni_private_destroy() {
            boolean destroyed;
            destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public String getDomain() {
            // Below API 21 the call is tried twice with UnsatisfiedLinkError swallowed, then once
            // more with the error allowed to reach the caller; from API 21 on only the final call
            // runs.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getDomain(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getDomain(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getDomain(nativeRef);
        }

        public String getHost() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getHost(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getHost(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getHost(nativeRef);
        }
    }
}
