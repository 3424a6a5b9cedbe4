/*
 * Exposes one configuration record that lives in native memory: an int switch, a tags string, and
 * per-host lists of IDomainFronting entries and of URL strings, each kept in a common and a config
 * variant. Every list kind has a whole-map getter keyed by host and a single-host getter. The
 * hidden CppProxy subclass implements every getter by a fresh native call with its stored handle,
 * plus the host string for the per-host getters, so nothing is cached in Java. The proxy frees its
 * handle at most once, on explicit destroy or on finalization.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class IDomainFrontingConfig {
    @Keep
    public IDomainFrontingConfig() {
    }

    /**
     * Returned as a bare int; Java applies no range or meaning to it.
     */
    @Keep
    public abstract int getSwitch();

    @Keep
    public abstract String getTags();

    /**
     * Whole-map form, keyed by host string; getCommonDomainFronting returns the list for a single
     * host instead.
     */
    @Keep
    public abstract HashMap<String,ArrayList<IDomainFronting>> getAllCommonDomainFronting();

    /**
     * Java adds no check on host or on the result, so a null host or a host with no entry gets
     * whatever the native method returns.
     */
    @Keep
    public abstract ArrayList<IDomainFronting> getCommonDomainFronting(String host);

    /**
     * Same shape as the common map but read through a separate native call; the two sets are never
     * merged in Java.
     */
    @Keep
    public abstract HashMap<String,ArrayList<IDomainFronting>> getAllConfigDomainFronting();

    @Keep
    public abstract ArrayList<IDomainFronting> getConfigDomainFronting(String host);

    /**
     * Like the domain-fronting maps, except each host maps to plain URL strings.
     */
    @Keep
    public abstract HashMap<String,ArrayList<String>> getAllCommonAlterUrls();

    @Keep
    public abstract ArrayList<String> getCommonAlterUrls(String host);

    @Keep
    public abstract HashMap<String,ArrayList<String>> getAllConfigAlterUrls();

    /**
     * Per-host counterpart of getAllConfigAlterUrls; host is forwarded unchanged.
     */
    @Keep
    public abstract ArrayList<String> getConfigAlterUrls(String host);

    @Keep
    private static final class CppProxy extends IDomainFrontingConfig {
        /**
         * Guards the release: getAndSet lets only the first destroy call through.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Non-zero by construction and final, so every getter passes the same handle.
         */
        private final long nativeRef;

        /**
         * Reached only through _djinni_private_destroy, which guarantees it runs at most once per
         * proxy.
         */
        private native void nativeDestroy(long nativeRef);

        /**
         * JNI resolves these declarations by class and method name, so renaming them breaks the
         * native binding.
         */
        private native HashMap<String,ArrayList<String>> native_getAllCommonAlterUrls(long nativeRef);

        private native HashMap<String,ArrayList<IDomainFronting>> native_getAllCommonDomainFronting(long nativeRef);

        private native HashMap<String,ArrayList<String>> native_getAllConfigAlterUrls(long nativeRef);

        private native HashMap<String,ArrayList<IDomainFronting>> native_getAllConfigDomainFronting(long nativeRef);

        /**
         * The per-host native methods take the host as a second argument after the handle.
         */
        private native ArrayList<String> native_getCommonAlterUrls(long nativeRef, String host);

        private native ArrayList<IDomainFronting> native_getCommonDomainFronting(long nativeRef, String host);

        private native ArrayList<String> native_getConfigAlterUrls(long nativeRef, String host);

        private native ArrayList<IDomainFronting> native_getConfigDomainFronting(long nativeRef, String host);

        private native int native_getSwitch(long nativeRef);

        private native String native_getTags(long nativeRef);

        /**
         * Throws RuntimeException on a zero handle so that no proxy can forward zero to native
         * code; being private, this constructor cannot be called from other Java classes.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        /**
         * getAndSet(true) reads and sets the flag in one atomic step. For example, if an explicit
         * call and the finalizer race, the first sees false and frees the native object, and the
         * second sees true and returns.
         */
        public void _djinni_private_destroy() {
            boolean destroyed;
            destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Releases the native object before the superclass finalizer runs; if destroy already ran,
         * the flag makes this call a no-op.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public int getSwitch() {
            // Below API 21 the call is made twice with UnsatisfiedLinkError swallowed, then a
            // third time with nothing caught; from API 21 on there is one call, and any link error
            // propagates.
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
         * Each call returns a new result from native code, so changes the caller makes to the map
         * stay on the Java side.
         */
        public HashMap<String,ArrayList<IDomainFronting>> getAllCommonDomainFronting() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getAllCommonDomainFronting(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getAllCommonDomainFronting(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getAllCommonDomainFronting(nativeRef);
        }

        /**
         * Forwards host unchanged; null handling is left to the native method.
         */
        public ArrayList<IDomainFronting> getCommonDomainFronting(String host) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getCommonDomainFronting(nativeRef, host);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getCommonDomainFronting(nativeRef, host);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getCommonDomainFronting(nativeRef, host);
        }

        /**
         * Follows the same API-level call pattern as the other getters.
         */
        public HashMap<String,ArrayList<IDomainFronting>> getAllConfigDomainFronting() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getAllConfigDomainFronting(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getAllConfigDomainFronting(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getAllConfigDomainFronting(nativeRef);
        }

        public ArrayList<IDomainFronting> getConfigDomainFronting(String host) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getConfigDomainFronting(nativeRef, host);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getConfigDomainFronting(nativeRef, host);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getConfigDomainFronting(nativeRef, host);
        }

        /**
         * Returns the host-to-URL-list map built by the native side.
         */
        public HashMap<String,ArrayList<String>> getAllCommonAlterUrls() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getAllCommonAlterUrls(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getAllCommonAlterUrls(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getAllCommonAlterUrls(nativeRef);
        }

        /**
         * Single-host variant of getAllCommonAlterUrls; forwards host as given.
         */
        public ArrayList<String> getCommonAlterUrls(String host) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getCommonAlterUrls(nativeRef, host);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getCommonAlterUrls(nativeRef, host);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getCommonAlterUrls(nativeRef, host);
        }

        /**
         * Config variant of the URL map, read through its own native method.
         */
        public HashMap<String,ArrayList<String>> getAllConfigAlterUrls() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getAllConfigAlterUrls(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getAllConfigAlterUrls(nativeRef);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getAllConfigAlterUrls(nativeRef);
        }

        /**
         * Single-host variant of getAllConfigAlterUrls; forwards host as given.
         */
        public ArrayList<String> getConfigAlterUrls(String host) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getConfigAlterUrls(nativeRef, host);
                } catch (UnsatisfiedLinkError ex) { }
                try {
                    return native_getConfigAlterUrls(nativeRef, host);
                } catch (UnsatisfiedLinkError ex) { }
            }
            return native_getConfigAlterUrls(nativeRef, host);
        }
    }
}
