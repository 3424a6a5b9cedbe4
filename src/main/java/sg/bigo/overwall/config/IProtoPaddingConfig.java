/*
 * Describes a configuration of two string lists, an identity string, a tag string, two int
 * lengths, an int flag and four boolean capability checks. A nested proxy reads each value from a
 * native object through a long handle. Every getter delegates to its matching native_ method and
 * returns the result untouched; nothing is cached or validated in Java. The handle is checked for
 * zero at construction and released at most once via an atomic flag shared by explicit destroy and
 * finalize. These getters end with a fall-through return instead of an else branch, which behaves
 * the same.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class IProtoPaddingConfig {
    public abstract ArrayList<String> getHeadUris();

    public abstract String getIdentity();

    /**
     * Returned as the native side holds it; no check against getMinLen happens here, so a pair
     * such as min 40, max 20 reaches the caller unchanged.
     */
    public abstract int getMaxLen();

    public abstract int getMinLen();

    public abstract int getSwitch();

    public abstract String getTags();

    /**
     * Returned as produced natively, possibly a fresh list per call; nothing keeps it in the
     * proxy.
     */
    public abstract ArrayList<String> getTailUris();

    public abstract boolean isSupportHttp();

    public abstract boolean isSupportTcp();

    public abstract boolean isSupportTls();

    public abstract boolean isSupportUdp();

    @Keep
    private static final class CppProxy extends IProtoPaddingConfig {
        /**
         * Starts false and is set by the first destroy; getAndSet makes the test and the set one
         * atomic step.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * The native object's handle; final and never zero once construction succeeds.
         */
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native ArrayList<String> native_getHeadUris(long nativeRef);

        private native String native_getIdentity(long nativeRef);

        private native int native_getMaxLen(long nativeRef);

        private native int native_getMinLen(long nativeRef);

        private native int native_getSwitch(long nativeRef);

        private native String native_getTags(long nativeRef);

        private native ArrayList<String> native_getTailUris(long nativeRef);

        private native boolean native_isSupportHttp(long nativeRef);

        private native boolean native_isSupportTcp(long nativeRef);

        private native boolean native_isSupportTls(long nativeRef);

        private native boolean native_isSupportUdp(long nativeRef);

        /**
         * Private and not called from any Java code here, so only JNI or reflection can create a
         * proxy; zero is rejected with a RuntimeException.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        /**
         * The first call frees the native object; later calls, including the one from finalize,
         * see the flag set and skip it.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Called by the collector; frees the native object if no explicit destroy ran, then runs
         * Object.finalize.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public ArrayList<String> getHeadUris() {
            // Below API 21 the call is tried up to three times and each try returns on success;
            // only a third UnsatisfiedLinkError leaves this block, thrown to the caller.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getHeadUris(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getHeadUris(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getHeadUris(this.nativeRef);
                    }
                }
            }
            // Reached only on API 21 and later, since every path in the block above returns or
            // throws; this is the single attempt for newer releases.
            return native_getHeadUris(this.nativeRef);
        }

        public String getIdentity() {
            // Below API 21 a successful try returns at once, so the later attempts run only after
            // an UnsatisfiedLinkError.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getIdentity(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getIdentity(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getIdentity(this.nativeRef);
                    }
                }
            }
            return native_getIdentity(this.nativeRef);
        }

        public int getMaxLen() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getMaxLen(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getMaxLen(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getMaxLen(this.nativeRef);
                    }
                }
            }
            return native_getMaxLen(this.nativeRef);
        }

        public int getMinLen() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getMinLen(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getMinLen(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getMinLen(this.nativeRef);
                    }
                }
            }
            return native_getMinLen(this.nativeRef);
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
            }
            return native_getSwitch(this.nativeRef);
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
            }
            return native_getTags(this.nativeRef);
        }

        public ArrayList<String> getTailUris() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getTailUris(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getTailUris(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getTailUris(this.nativeRef);
                    }
                }
            }
            return native_getTailUris(this.nativeRef);
        }

        /**
         * The four capability checks share the getter pattern; each result is whatever boolean the
         * native side returns on that call, with no default in Java.
         */
        public boolean isSupportHttp() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_isSupportHttp(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_isSupportHttp(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_isSupportHttp(this.nativeRef);
                    }
                }
            }
            // As in every getter here, the final return runs only on API 21 or later.
            return native_isSupportHttp(this.nativeRef);
        }

        public boolean isSupportTcp() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_isSupportTcp(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_isSupportTcp(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_isSupportTcp(this.nativeRef);
                    }
                }
            }
            return native_isSupportTcp(this.nativeRef);
        }

        public boolean isSupportTls() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_isSupportTls(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_isSupportTls(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_isSupportTls(this.nativeRef);
                    }
                }
            }
            return native_isSupportTls(this.nativeRef);
        }

        public boolean isSupportUdp() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_isSupportUdp(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_isSupportUdp(this.nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_isSupportUdp(this.nativeRef);
                    }
                }
            }
            // Last of the getters; its version split matches getHeadUris, with the trailing return
            // serving newer releases only.
            return native_isSupportUdp(this.nativeRef);
        }
    }
}
