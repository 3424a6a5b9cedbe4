/*
 * Exposes a configuration that lives in native memory: an int switch, a tags string, and a long
 * from getExpire. The hidden CppProxy subclass forwards each getter to a native method with its
 * stored handle. It releases that handle at most once, through an explicit destroy call or the
 * finalizer.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class IExpireConfig {
    @Keep
    public IExpireConfig() {
    }

    @Keep
    public abstract int getSwitch();

    @Keep
    public abstract String getTags();

    /**
     * Java passes the long through unchanged; its unit and range come from native code.
     */
    @Keep
    public abstract long getExpire();

    @Keep
    private static final class CppProxy extends IExpireConfig {
        /**
         * Once set to true by the first destroy call, this flag stops any later release.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native long native_getExpire(long nativeRef);

        private native int native_getSwitch(long nativeRef);

        private native String native_getTags(long nativeRef);

        /**
         * Throws RuntimeException on a zero handle, so the getters never forward zero.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        /**
         * getAndSet returns the previous flag value atomically; only the caller that sees false
         * calls nativeDestroy.
         */
        public void _djinni_private_destroy() {
            boolean destroyed;
            destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Frees the native object before the superclass finalizer; if destroy already ran, nothing
         * further is freed.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public int getSwitch() {
            // Below API 21 the call runs twice with UnsatisfiedLinkError swallowed, then once more
            // with no catch; from API 21 only the last call runs.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getSwitch(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getSwitch(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getSwitch(nativeRef);
        }

        public String getTags() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getTags(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getTags(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getTags(nativeRef);
        }

        /**
         * Same call pattern as the other getters; the value is returned as the native method gave
         * it.
         */
        public long getExpire() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getExpire(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getExpire(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getExpire(nativeRef);
        }
    }
}
