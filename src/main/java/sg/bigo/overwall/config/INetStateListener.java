/*
 * Defines a listener that takes a boolean availability flag, plus a nested proxy that forwards
 * each notification to a native object held by a long handle. The proxy refuses a zero handle and
 * frees the native object at most once, on explicit destroy or on finalization.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class INetStateListener {
    public abstract void onNetStateChange(boolean available);

    @Keep
    private static final class CppProxy extends INetStateListener {
        /**
         * Shared by _djinni_private_destroy and finalize; getAndSet lets only the first caller
         * reach nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native void native_onNetStateChange(long nativeRef, boolean available);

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

        public void onNetStateChange(boolean available) {
            // From API 21 the native call is made once; earlier releases try up to three times
            // before letting the error escape.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_onNetStateChange(this.nativeRef, available);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_onNetStateChange(this.nativeRef, available);
                    } catch (UnsatisfiedLinkError e2) {
                        native_onNetStateChange(this.nativeRef, available);
                    }
                }
            } else {
                native_onNetStateChange(this.nativeRef, available);
            }
        }
    }
}
