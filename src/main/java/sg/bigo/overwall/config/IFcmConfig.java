/*
 * Exposes a configuration that lives in native memory: an int switch, a tags string, and a string
 * list from getSender. The hidden CppProxy subclass answers each getter with a fresh native call
 * using its stored handle. It frees that handle at most once, on explicit destroy or on
 * finalization.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class IFcmConfig {
    @Keep
    public IFcmConfig() {
    }

    @Keep
    public abstract int getSwitch();

    @Keep
    public abstract String getTags();

    /**
     * Each call on the proxy returns a new list from native code; nothing is cached in Java.
     */
    @Keep
    public abstract ArrayList<String> getSender();

    @Keep
    private static final class CppProxy extends IFcmConfig {
        /**
         * Set by the first destroy call, so later calls and the finalizer skip the release.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native ArrayList<String> native_getSender(long nativeRef);

        private native int native_getSwitch(long nativeRef);

        private native String native_getTags(long nativeRef);

        /**
         * Throws RuntimeException on a zero handle, so a proxy never forwards zero to native code.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        /**
         * The atomic read-and-set means that, with an explicit call followed by finalization, only
         * the first call reaches nativeDestroy.
         */
        public void _djinni_private_destroy() {
            boolean destroyed;
            destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Frees the native side before the superclass finalizer runs.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public int getSwitch() {
            // Below API 21 the call runs twice with UnsatisfiedLinkError swallowed, then a third
            // time with the error left to propagate; on API 21 and later it runs once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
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
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getTags(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getTags(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getTags(nativeRef);
        }

        public ArrayList<String> getSender() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getSender(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getSender(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getSender(nativeRef);
        }
    }
}
