/*
 * Declares an HTTP configuration whose values all come from native code: an int switch, two lists
 * of IIpPort addresses, a host, a path, a content type, a user agent and tags. The nested CppProxy
 * is the only implementation shown. It wraps a non-zero native handle and forwards every getter to
 * a matching private native method, passing that handle. The handle is released at most once,
 * through _djinni_private_destroy, either by an explicit call or from finalize when the garbage
 * collector reclaims the proxy. Below API 21, each getter makes up to three attempts at its native
 * call when the call throws UnsatisfiedLinkError.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Http Random Config
 */
@Keep
abstract public class IHttpConfig {
    /**
     * The int comes back from native code unchanged, and nothing in Java checks or limits its
     * range.
     */
    abstract public int getSwitch();

    /**
     * Both list getters return what the native method produced without copying or checking it, so
     * a null or empty list reaches the caller as is.
     */
    abstract public ArrayList<IIpPort> getRandomLbsIpList();

    abstract public ArrayList<IIpPort> getRandomLinkdIpList();

    /**
     * The string getters, getTags included, pass the native string through unchanged, including
     * null if that is what comes back.
     */
    abstract public String getRandomHost();

    abstract public String getRandomPath();

    abstract public String getRandomContentType();

    abstract public String getRandomUserAgent();

    abstract public String getTags();

    @Keep
    private static final class CppProxy extends IHttpConfig
    {
        /**
         * The opaque native handle. The constructor rejects zero, so every live proxy holds a
         * non-zero value, and the field never changes after construction.
         */
        private final long nativeRef;
        /**
         * Guards nativeDestroy: getAndSet(true) returns false for exactly one caller, so the
         * handle is freed at most once even when an explicit destroy and finalize race.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * For example, a call with 0 throws RuntimeException before nativeRef is assigned, so no
         * getter can ever forward a zero handle.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * The first call flips destroyed from false to true and runs nativeDestroy, and any later
         * call does nothing. The getters never check destroyed, so the proxy must not be used
         * after this call.
         */
        public void _djinni_private_destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Fallback for proxies that were never destroyed explicitly: the handle is released if it
         * is still held, and then Object.finalize runs.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public int getSwitch()
        {
            // Below API 21, an UnsatisfiedLinkError from the native call is caught and the same
            // call is made again, for three attempts at most. An error from the third attempt
            // reaches the caller. For example, if the first attempt fails and the second succeeds,
            // the second result is returned. On API 21 and later there is a single attempt, and
            // any error propagates.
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
         * JNI resolves each native method by its name and signature, so renaming one or changing
         * its parameters makes the call fail with UnsatisfiedLinkError.
         */
        private native int native_getSwitch(long _nativeRef);

        @Override
        public ArrayList<IIpPort> getRandomLbsIpList()
        {
            // Same three-attempt retry below API 21 as getSwitch.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getRandomLbsIpList(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getRandomLbsIpList(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getRandomLbsIpList(nativeRef);
                    }
                }
            } else {
                return native_getRandomLbsIpList(this.nativeRef);
            }
        }

        private native ArrayList<IIpPort> native_getRandomLbsIpList(long _nativeRef);

        @Override
        public ArrayList<IIpPort> getRandomLinkdIpList()
        {
            // Same retry. Its result is the list for the second address getter, returned without
            // checks.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getRandomLinkdIpList(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getRandomLinkdIpList(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getRandomLinkdIpList(nativeRef);
                    }
                }
            } else {
                return native_getRandomLinkdIpList(this.nativeRef);
            }
        }

        private native ArrayList<IIpPort> native_getRandomLinkdIpList(long _nativeRef);

        @Override
        public String getRandomHost()
        {
            // Same retry pattern. The string passes through unchanged.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getRandomHost(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getRandomHost(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getRandomHost(nativeRef);
                    }
                }
            } else {
                return native_getRandomHost(this.nativeRef);
            }
        }

        private native String native_getRandomHost(long _nativeRef);

        @Override
        public String getRandomPath()
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getRandomPath(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getRandomPath(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getRandomPath(nativeRef);
                    }
                }
            } else {
                return native_getRandomPath(this.nativeRef);
            }
        }

        private native String native_getRandomPath(long _nativeRef);

        @Override
        public String getRandomContentType()
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getRandomContentType(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getRandomContentType(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getRandomContentType(nativeRef);
                    }
                }
            } else {
                return native_getRandomContentType(this.nativeRef);
            }
        }

        private native String native_getRandomContentType(long _nativeRef);

        @Override
        public String getRandomUserAgent()
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getRandomUserAgent(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getRandomUserAgent(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getRandomUserAgent(nativeRef);
                    }
                }
            } else {
                return native_getRandomUserAgent(this.nativeRef);
            }
        }

        private native String native_getRandomUserAgent(long _nativeRef);

        @Override
        public String getTags()
        {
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
         * Frees the native object behind the handle. In this class it is called only from
         * _djinni_private_destroy, which limits it to one run.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
