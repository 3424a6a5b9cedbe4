/*
 * Defines a one-callback listener that takes a boolean connection state, plus a nested proxy that
 * forwards each callback to a native object identified by a long handle. The proxy owns that
 * handle. It rejects zero at construction and frees the handle at most once, either on an explicit
 * destroy call or when the garbage collector finalizes it.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class ILinkdStateListener {
    public abstract void onConnectStateChange(boolean connected);

    @Keep
    private static final class CppProxy extends ILinkdStateListener {
        /**
         * Set by the first destroy so nativeDestroy runs at most once, even if an explicit call
         * and finalize race.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native void native_onConnectStateChange(long nativeRef, boolean connected);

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

        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        // Older runtimes may fail the first native lookup, so the call is retried.
        public void onConnectStateChange(boolean connected) {
            // Below API 21 the call is tried up to three times, and a third UnsatisfiedLinkError
            // propagates to the caller; from API 21 on a single call is made.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_onConnectStateChange(this.nativeRef, connected);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_onConnectStateChange(this.nativeRef, connected);
                    } catch (UnsatisfiedLinkError e2) {
                        native_onConnectStateChange(this.nativeRef, connected);
                    }
                }
            } else {
                native_onConnectStateChange(this.nativeRef, connected);
            }
        }
    }
}
