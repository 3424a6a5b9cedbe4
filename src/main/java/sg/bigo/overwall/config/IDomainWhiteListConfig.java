/*
 * Exposes a configuration that lives in native memory: an int switch, a tags string, and a string
 * list from getWhiteList. The hidden CppProxy subclass answers each getter by a fresh native call
 * with its stored handle. It frees that handle at most once, on explicit destroy or on
 * finalization.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class IDomainWhiteListConfig {
    @Keep
    public IDomainWhiteListConfig() {
    }

    @Keep
    public abstract int getSwitch();

    @Keep
    public abstract String getTags();

    @Keep
    public abstract ArrayList<String> getWhiteList();

    @Keep
    private static final class CppProxy extends IDomainWhiteListConfig {
        /**
         * Flipped to true by the first destroy call; later calls see true and skip the release.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Checked non-zero in the constructor and final afterwards.
         */
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native int native_getSwitch(long nativeRef);

        private native String native_getTags(long nativeRef);

        private native ArrayList<String> native_getWhiteList(long nativeRef);

        /**
         * A zero handle throws RuntimeException, so every live proxy holds a non-zero handle.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        /**
         * The atomic getAndSet ensures nativeDestroy runs once even when destroy is called more
         * than once or from more than one thread.
         */
        public void _djinni_private_destroy() {
            boolean destroyed;
            destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Runs the release before the superclass finalizer; after an explicit destroy, this is a
         * no-op.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public int getSwitch() {
            // Below API 21 the call is tried twice with UnsatisfiedLinkError ignored, then a final
            // time with nothing caught; on API 21 and later only the final call runs.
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

        /**
         * Each call fetches a new list from native code; nothing is cached in Java.
         */
        public ArrayList<String> getWhiteList() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getWhiteList(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getWhiteList(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getWhiteList(nativeRef);
        }
    }
}
