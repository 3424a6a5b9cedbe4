/*
 * Holds, on the native side, an overall int switch and three switch-plus-step-list pairs: one for
 * wifi, one for mobile and one named prefer. Each list is an ArrayList of ILbsStep, and each step
 * carries a step type and a wait time. CppProxy wraps a non-zero native handle and forwards every
 * getter to a matching native method. It releases the handle at most once, through
 * _djinni_private_destroy or finalize. Below API 21, each getter tries its native call up to three
 * times when the call throws UnsatisfiedLinkError.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
abstract public class ILbsStepConfig {
    /**
     * A value separate from the three per-list switches. Java never combines them, so callers
     * decide how the overall switch and the others interact.
     */
    abstract public int getSwitch();

    abstract public int getWifiSwitch();

    /**
     * Each step list pairs with the switch declared just above it. The proxy returns the list
     * without consulting that switch, so a list can come back while its switch is off.
     */
    abstract public ArrayList<ILbsStep > getWifiSteps();

    abstract public int getMobileSwitch();

    abstract public ArrayList<ILbsStep> getMobileSteps();

    abstract public int getPreferSwitch();

    abstract public ArrayList<ILbsStep> getPreferSteps();


    @Keep
    private static final class CppProxy extends ILbsStepConfig
    {
        /**
         * Native handle, non-zero and fixed after construction.
         */
        private final long nativeRef;
        /**
         * Makes destruction one-shot: getAndSet(true) returns false for only one caller.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Throws RuntimeException on zero, so every forwarded call carries a real handle.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Later calls, including the one from finalize, find destroyed already true and do
         * nothing. The getters ignore the flag, so the proxy must not be used afterwards.
         */
        public void _djinni_private_destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native object when the proxy is collected without an explicit destroy.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public int getSwitch()
        {
            // Below API 21, the first two UnsatisfiedLinkErrors are caught and the same call is
            // repeated, and an error on the third attempt reaches the caller. For example, a
            // failure followed by a success returns the second result. On API 21 and later, one
            // attempt is made.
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
         * The native method names and signatures must match what native code registers, or the
         * call fails with UnsatisfiedLinkError.
         */
        private native int native_getSwitch(long _nativeRef);

        @Override
        public int getWifiSwitch()
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getWifiSwitch(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getWifiSwitch(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getWifiSwitch(nativeRef);
                    }
                }
            } else {
                return native_getWifiSwitch(this.nativeRef);
            }
        }

        private native int native_getWifiSwitch(long _nativeRef);

        @Override
        public ArrayList<ILbsStep> getWifiSteps()
        {
            // The three list getters share this retry, and return the native list, possibly null
            // or empty, without copying it.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getWifiSteps(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getWifiSteps(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getWifiSteps(nativeRef);
                    }
                }
            } else {
                return native_getWifiSteps(this.nativeRef);
            }
        }

        private native ArrayList<ILbsStep> native_getWifiSteps(long _nativeRef);

        @Override
        public int getMobileSwitch()
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getMobileSwitch(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getMobileSwitch(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getMobileSwitch(nativeRef);
                    }
                }
            } else {
                return native_getMobileSwitch(this.nativeRef);
            }
        }

        private native int native_getMobileSwitch(long _nativeRef);

        @Override
        public ArrayList<ILbsStep> getMobileSteps()
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getMobileSteps(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getMobileSteps(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getMobileSteps(nativeRef);
                    }
                }
            } else {
                return native_getMobileSteps(this.nativeRef);
            }
        }

        private native ArrayList<ILbsStep> native_getMobileSteps(long _nativeRef);

        @Override
        public int getPreferSwitch()
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getPreferSwitch(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getPreferSwitch(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getPreferSwitch(nativeRef);
                    }
                }
            } else {
                return native_getPreferSwitch(this.nativeRef);
            }
        }

        private native int native_getPreferSwitch(long _nativeRef);

        @Override
        public ArrayList<ILbsStep> getPreferSteps()
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getPreferSteps(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getPreferSteps(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        return native_getPreferSteps(nativeRef);
                    }
                }
            } else {
                return native_getPreferSteps(this.nativeRef);
            }
        }

        private native ArrayList<ILbsStep> native_getPreferSteps(long _nativeRef);

        /**
         * Only _djinni_private_destroy calls this, and it allows a single run.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
