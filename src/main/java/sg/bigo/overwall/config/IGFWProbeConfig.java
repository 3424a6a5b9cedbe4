/*
 * Exposes a configuration that lives in native memory: an int switch, a tags string, two string
 * lists (getInternelUrls and getExternelUrls) and an int from getConfidenceThreshold. The hidden
 * CppProxy subclass answers each of the five getters by calling the matching native method with
 * its stored handle, so values are read from native code on every call. The proxy frees its handle
 * at most once, either when _djinni_private_destroy is called or when the object is finalized.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class IGFWProbeConfig {
    @Keep
    public IGFWProbeConfig() {
    }

    @Keep
    public abstract int getSwitch();

    @Keep
    public abstract String getTags();

    /**
     * The two URL lists come from separate native methods; Java does not combine or compare them.
     */
    @Keep
    public abstract ArrayList<String> getInternelUrls();

    @Keep
    public abstract ArrayList<String> getExternelUrls();

    /**
     * Returned as a bare int; any range check belongs to native code or the caller.
     */
    @Keep
    public abstract int getConfidenceThreshold();

    @Keep
    private static final class CppProxy extends IGFWProbeConfig {
        /**
         * Starts false; the first destroy call sets it, and later calls then skip nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Non-zero by construction and final, so all five getters use the same handle.
         */
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        /**
         * JNI binds each of these declarations by class and method name, so renaming one breaks
         * its lookup.
         */
        private native int native_getConfidenceThreshold(long nativeRef);

        private native ArrayList<String> native_getExternelUrls(long nativeRef);

        private native ArrayList<String> native_getInternelUrls(long nativeRef);

        private native int native_getSwitch(long nativeRef);

        private native String native_getTags(long nativeRef);

        /**
         * Throws RuntimeException on a zero handle, so no proxy can pass zero to the native
         * getters; being private, it cannot be called from other Java classes.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        /**
         * getAndSet(true) reads and writes the flag atomically. For example, if two threads call
         * this at once, one sees false and frees the native object, and the other sees true and
         * does nothing.
         */
        public void _djinni_private_destroy() {
            boolean destroyed;
            destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Releases the native object before the superclass finalizer; if destroy already ran, this
         * call changes nothing.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public int getSwitch() {
            // Below API 21 the call is made twice with UnsatisfiedLinkError ignored, then a third
            // time with no catch, so a lasting link error still reaches the caller; from API 21
            // only the last call is made.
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
         * Returns a new list from native code on each call; the caller may change it without
         * affecting later results.
         */
        public ArrayList<String> getInternelUrls() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getInternelUrls(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getInternelUrls(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getInternelUrls(nativeRef);
        }

        /**
         * Same pattern as getInternelUrls, but reads the other native list.
         */
        public ArrayList<String> getExternelUrls() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getExternelUrls(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getExternelUrls(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getExternelUrls(nativeRef);
        }

        /**
         * The int comes back from native code unchanged; Java applies no bound to it.
         */
        public int getConfidenceThreshold() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getConfidenceThreshold(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getConfidenceThreshold(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getConfidenceThreshold(nativeRef);
        }
    }
}
