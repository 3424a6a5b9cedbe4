/*
 * Exposes an aggregate configuration whose getters return two maps, an INervLbs, an
 * IProtoPaddingConfig, an int flag and a tag string. A nested proxy backs it with a native object.
 * Every getter passes the stored handle to a matching native method and returns the result, so
 * values come straight from native state on each call. The handle stays non-zero for the proxy's
 * whole life. It is released at most once, guarded by an atomic flag shared by explicit destroy
 * and finalize.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class INervConfig {
    public abstract HashMap<Integer, IDomainFronting> getDomainFronting();

    /**
     * The result nests two levels: an Integer key selects an inner map from String to Boolean, so
     * a lookup such as getFilter().get(1).get("x") needs a null check at each level because
     * HashMap.get returns null for an absent key.
     */
    public abstract HashMap<Integer, HashMap<String, Boolean>> getFilter();

    public abstract INervLbs getLbs();

    public abstract IProtoPaddingConfig getPadding();

    public abstract int getSwitch();

    public abstract String getTags();

    @Keep
    private static final class CppProxy extends INervConfig {
        /**
         * Flipped by the first _djinni_private_destroy; getAndSet makes the check and the set one
         * atomic step, so two threads cannot both reach nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native HashMap<Integer, IDomainFronting> native_getDomainFronting(long nativeRef);

        private native HashMap<Integer, HashMap<String, Boolean>> native_getFilter(long nativeRef);

        private native INervLbs native_getLbs(long nativeRef);

        private native IProtoPaddingConfig native_getPadding(long nativeRef);

        private native int native_getSwitch(long nativeRef);

        private native String native_getTags(long nativeRef);

        /**
         * A zero handle is rejected, so a proxy never exists with nativeRef equal to 0.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        /**
         * Public, so a caller can release the native object without waiting for finalization;
         * later calls find the flag already true and do nothing.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Runs on garbage collection; the flag prevents a second nativeDestroy if destroy was
         * already called explicitly.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public HashMap<Integer, IDomainFronting> getDomainFronting() {
            // Below API 21 the native call is attempted up to three times, and an
            // UnsatisfiedLinkError from the third attempt reaches the caller; from API 21 on there
            // is one attempt.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getDomainFronting(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getDomainFronting(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getDomainFronting(this.nativeRef);
                    }
                }
            } else {
                return native_getDomainFronting(this.nativeRef);
            }
        }

        public HashMap<Integer, HashMap<String, Boolean>> getFilter() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getFilter(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getFilter(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getFilter(this.nativeRef);
                    }
                }
            } else {
                return native_getFilter(this.nativeRef);
            }
        }

        /**
         * The returned object comes from the native side on each call; nothing here keeps it, so
         * two calls need not return the same instance.
         */
        public INervLbs getLbs() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getLbs(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getLbs(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getLbs(this.nativeRef);
                    }
                }
            } else {
                return native_getLbs(this.nativeRef);
            }
        }

        public IProtoPaddingConfig getPadding() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getPadding(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getPadding(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getPadding(this.nativeRef);
                    }
                }
            } else {
                return native_getPadding(this.nativeRef);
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
