/*
 * Describes a read-only configuration made of a string, a string list, an int flag and a tag
 * string. A nested proxy fetches each value from a native object on every call instead of holding
 * a copy in Java. The proxy owns the native handle and refuses a zero handle. It releases the
 * handle at most once through an atomic flag, whether the release comes from an explicit call or
 * from finalization. Every getter uses the same retry shape for older Android releases.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class IMediaDomainFrontingConfig {
    public abstract String getDomain();

    public abstract ArrayList<String> getFrontDomains();

    public abstract int getSwitch();

    public abstract String getTags();

    @Keep
    private static final class CppProxy extends IMediaDomainFrontingConfig {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native String native_getDomain(long nativeRef);

        /**
         * Each call yields whatever list the native side builds; nothing here caches it, so
         * repeated calls may return distinct list objects.
         */
        private native ArrayList<String> native_getFrontDomains(long nativeRef);

        private native int native_getSwitch(long nativeRef);

        private native String native_getTags(long nativeRef);

        /**
         * Private and not called from any Java code here, so instances come only from JNI or
         * reflection; a zero handle is rejected with a RuntimeException, so every proxy holds a
         * non-zero reference.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Releases the native object when the proxy is collected, relying on the same once-only
         * guard as an explicit destroy.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public String getDomain() {
            // Same pattern as every getter in this proxy: below API 21 there are up to three
            // attempts, and the third failure escapes to the caller.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getDomain(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getDomain(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getDomain(this.nativeRef);
                    }
                }
            } else {
                return native_getDomain(this.nativeRef);
            }
        }

        public ArrayList<String> getFrontDomains() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getFrontDomains(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getFrontDomains(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getFrontDomains(this.nativeRef);
                    }
                }
            } else {
                return native_getFrontDomains(this.nativeRef);
            }
        }

        public int getSwitch() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getSwitch(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getSwitch(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getSwitch(this.nativeRef);
                    }
                }
            } else {
                return native_getSwitch(this.nativeRef);
            }
        }

        public String getTags() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getTags(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getTags(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getTags(this.nativeRef);
                    }
                }
            } else {
                return native_getTags(this.nativeRef);
            }
        }
    }
}
