/*
 * Exposes a configuration made of strings, string lists and a list of shorts, backed by a nested
 * proxy that reads each value from a native object through a stored handle. Every getter follows
 * one shape: it picks the retry path by Android version, calls the matching native method and
 * returns the result unchanged. The handle is checked for zero once, in the constructor. It is
 * freed at most once through an atomic flag used by both explicit destroy and finalize.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class INervLbs {
    public abstract String getBackupDomain();

    /**
     * Each getter returns the native result as is, so a null or empty list from native reaches the
     * caller unchanged.
     */
    public abstract ArrayList<String> getBackupIp();

    public abstract ArrayList<String> getHardcodeIP();

    public abstract ArrayList<String> getLbsDomain();

    public abstract ArrayList<String> getMobileDomains();

    /**
     * Java short is signed, so a value above 32767 from native would read as negative, for example
     * 50000 as -15536; Short.toUnsignedInt(p) gives back 50000.
     */
    public abstract ArrayList<Short> getPorts();

    public abstract String getProxyDomain();

    @Keep
    private static final class CppProxy extends INervLbs {
        /**
         * Starts false; the first destroy call sets it so nativeDestroy runs at most once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native String native_getBackupDomain(long nativeRef);

        private native ArrayList<String> native_getBackupIp(long nativeRef);

        private native ArrayList<String> native_getHardcodeIP(long nativeRef);

        private native ArrayList<String> native_getLbsDomain(long nativeRef);

        private native ArrayList<String> native_getMobileDomains(long nativeRef);

        private native ArrayList<Short> native_getPorts(long nativeRef);

        private native String native_getProxyDomain(long nativeRef);

        /**
         * A zero handle throws before the field is assigned, so no proxy ever holds nativeRef
         * equal to 0.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        /**
         * Repeated calls, or a call followed by finalize, free the native object only once.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Frees the native object on collection if no explicit destroy happened first, then defers
         * to Object.finalize.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public String getBackupDomain() {
            // Android releases before API 21 get up to three attempts; the third
            // UnsatisfiedLinkError is not caught and reaches the caller.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getBackupDomain(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getBackupDomain(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getBackupDomain(this.nativeRef);
                    }
                }
            } else {
                return native_getBackupDomain(this.nativeRef);
            }
        }

        public ArrayList<String> getBackupIp() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getBackupIp(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getBackupIp(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getBackupIp(this.nativeRef);
                    }
                }
            } else {
                return native_getBackupIp(this.nativeRef);
            }
        }

        public ArrayList<String> getHardcodeIP() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getHardcodeIP(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getHardcodeIP(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getHardcodeIP(this.nativeRef);
                    }
                }
            } else {
                return native_getHardcodeIP(this.nativeRef);
            }
        }

        public ArrayList<String> getLbsDomain() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getLbsDomain(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getLbsDomain(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getLbsDomain(this.nativeRef);
                    }
                }
            } else {
                return native_getLbsDomain(this.nativeRef);
            }
        }

        /**
         * Like every getter here, it reads native state on each call, so values can differ between
         * calls if the native object changes.
         */
        public ArrayList<String> getMobileDomains() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getMobileDomains(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getMobileDomains(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getMobileDomains(this.nativeRef);
                    }
                }
            } else {
                return native_getMobileDomains(this.nativeRef);
            }
        }

        public ArrayList<Short> getPorts() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getPorts(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getPorts(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getPorts(this.nativeRef);
                    }
                }
            } else {
                return native_getPorts(this.nativeRef);
            }
        }

        public String getProxyDomain() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getProxyDomain(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getProxyDomain(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getProxyDomain(this.nativeRef);
                    }
                }
            } else {
                return native_getProxyDomain(this.nativeRef);
            }
        }
    }
}
