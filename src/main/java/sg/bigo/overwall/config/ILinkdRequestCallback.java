/*
 * Callback passed to ILinkdRequestClient.ensureSend, with two outcomes: onResponse carrying a
 * GetAntibanConfigRes, or onTimeout. CppProxy forwards either call to native code along with its
 * non-zero handle. It frees that handle at most once, through _djinni_private_destroy or finalize.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
abstract public class ILinkdRequestCallback {
    /**
     * The response object goes to native code as is, and Java does not check it for null.
     */
    abstract public void onResponse(GetAntibanConfigRes res);

    abstract public void onTimeout();

    @Keep
    private static final class CppProxy extends ILinkdRequestCallback {

        /**
         * Native handle, rejected if zero and never reassigned.
         */
        private final long nativeRef;
        /**
         * Only the first getAndSet(true) lets nativeDestroy run.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * The forwarding methods never check destroyed, so no callback should be delivered after
         * this call.
         */
        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Frees the handle on garbage collection if it was not destroyed explicitly.
         */
        @Override
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void onResponse(GetAntibanConfigRes res) {
            // Below API 21, the void call is repeated after an UnsatisfiedLinkError, up to three
            // attempts, and a third error reaches the caller. On API 21 and later, there is one
            // attempt.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_onResponse(nativeRef, res);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_onResponse(nativeRef, res);
                    } catch (UnsatisfiedLinkError e1) {
                        native_onResponse(nativeRef, res);
                    }
                }
            } else {
                native_onResponse(nativeRef, res);
            }
        }

        private native void native_onResponse(long _nativeRef, GetAntibanConfigRes res);

        @Override
        public void onTimeout() {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_onTimeout(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_onTimeout(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        native_onTimeout(nativeRef);
                    }
                }
            } else {
                native_onTimeout(nativeRef);
            }
        }

        private native void native_onTimeout(long _nativeRef);

        /**
         * Reached only through _djinni_private_destroy, once at most.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
