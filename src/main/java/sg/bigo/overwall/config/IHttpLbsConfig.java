/*
 * Declares an HTTP configuration read entirely from native code: an int switch, flags for HTTP,
 * HTTPS and TCP support, a random HTTP URL, a random HTTPS URL and tags. CppProxy holds a non-zero
 * native handle and forwards each getter to a native method of the same name. It frees the handle
 * at most once, through _djinni_private_destroy or finalize. Below API 21, each getter makes up to
 * three attempts when the native call throws UnsatisfiedLinkError.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Http Lbs Config
 */

@Keep
abstract public class IHttpLbsConfig {
    /**
     * Passed through from native code unchanged, with no range check in Java.
     */
    abstract public int getSwitch();

    /**
     * Three independent flags. Nothing in Java ties them together, so any combination can come
     * back, including all false.
     */
    abstract public boolean isSupportHttp();

    abstract public boolean isSupportHttps();

    abstract public boolean isSupportTCP();

    /**
     * URL strings are returned exactly as native code gives them, with no parsing or validation in
     * Java, and null passes through.
     */
    abstract public String getRandomHttpUrl();

    abstract public String getRandomHttpsUrl();

    abstract public String getTags();

    @Keep
    private static final class CppProxy extends IHttpLbsConfig {

        /**
         * Non-zero native handle, fixed at construction and passed to every native call.
         */
        private final long nativeRef;
        /**
         * Makes destruction one-shot: only the first getAndSet(true) sees false.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Rejects zero up front, so no forwarding method can receive a zero handle.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * An explicit call, finalize, or both can reach this, but nativeDestroy runs only on the
         * first. The getters ignore destroyed, so callers must stop using the proxy afterwards.
         */
        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Releases the native object when the garbage collector reclaims a proxy that was never
         * destroyed explicitly.
         */
        @Override
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public int getSwitch() {
            // Below API 21, the native call is attempted up to three times: the first two
            // UnsatisfiedLinkErrors are caught, and a third reaches the caller. On API 21 and
            // later, one attempt is made.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getSwitch(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getSwitch(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getSwitch(nativeRef);
                    }
                }
            } else {
                return native_getSwitch(this.nativeRef);
            }
        }

        /**
         * Each native method is bound through JNI by name and signature, so its name and parameter
         * list must match the native side.
         */
        private native int native_getSwitch(long _nativeRef);

        @Override
        public boolean isSupportHttp() {
            // Same three-attempt retry as getSwitch, returning the native boolean unchanged.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_isSupportHttp(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_isSupportHttp(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_isSupportHttp(nativeRef);
                    }
                }
            } else {
                return native_isSupportHttp(this.nativeRef);
            }
        }

        private native boolean native_isSupportHttp(long _nativeRef);

        @Override
        public boolean isSupportHttps() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_isSupportHttps(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_isSupportHttps(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_isSupportHttps(nativeRef);
                }
            }
            } else {
                return native_isSupportHttps(this.nativeRef);
            }
        }

        private native boolean native_isSupportHttps(long _nativeRef);

        @Override
        public boolean isSupportTCP() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_isSupportTCP(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_isSupportTCP(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_isSupportTCP(nativeRef);
                }
            }
            } else {
                return native_isSupportTCP(this.nativeRef);
            }
        }

        private native boolean native_isSupportTCP(long _nativeRef);

        @Override
        public String getRandomHttpUrl() {
            // The URL getters use the same retry and return the native string as is.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getRandomHttpUrl(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getRandomHttpUrl(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getRandomHttpUrl(nativeRef);
                    }
                }
            } else {
                return native_getRandomHttpUrl(this.nativeRef);
            }
        }

        private native String native_getRandomHttpUrl(long _nativeRef);

        @Override
        public String getRandomHttpsUrl() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getRandomHttpsUrl(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getRandomHttpsUrl(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getRandomHttpsUrl(nativeRef);
                    }
                }
            } else {
                return native_getRandomHttpsUrl(this.nativeRef);
            }
        }

        private native String native_getRandomHttpsUrl(long _nativeRef);

        @Override
        public String getTags() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getTags(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getTags(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getTags(nativeRef);
                    }
                }
            } else {
                return native_getTags(this.nativeRef);
            }
        }

        private native String native_getTags(long _nativeRef);

        /**
         * Frees the native object. It is reached only through _djinni_private_destroy, which
         * guarantees a single call.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
