/*
 * Callback passed to IHttpRequestClient.post, with two outcomes: onSuccess carrying a content
 * string, and onFail. CppProxy forwards either call to native code along with its non-zero handle.
 * It frees that handle at most once, through _djinni_private_destroy or finalize.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
abstract public class IHttpRequestCallback {
    /**
     * The content string is handed on unchanged, and Java does not check it for null.
     */
    abstract public void onSuccess(String content);

    abstract public void onFail();

    @Keep
    private static final class CppProxy extends IHttpRequestCallback
    {
        /**
         * Native handle. It is non-zero, set once, and passed with every forwarded call.
         */
        private final long nativeRef;
        /**
         * getAndSet(true) lets only the first destroy call reach nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * The forwarding methods ignore destroyed, so the proxy must not receive callbacks after
         * this.
         */
        public void _djinni_private_destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void onSuccess(String content)
        {
            // Below API 21, an UnsatisfiedLinkError leads to the same void call being made again,
            // up to three attempts, and an error from the third reaches the caller. On API 21 and
            // later, there is one attempt.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_onSuccess(nativeRef, content);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_onSuccess(nativeRef, content);
                    } catch (UnsatisfiedLinkError e2) {
                        native_onSuccess(nativeRef, content);
                    }
                }
            } else {
                native_onSuccess(nativeRef, content);
            }
        }

        private native void native_onSuccess(long _nativeRef, String content);

        @Override
        public void onFail()
        {
            // Same retry pattern, with no payload passed.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_onFail(nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_onFail(nativeRef);
                    } catch (UnsatisfiedLinkError e2) {
                        native_onFail(nativeRef);
                    }
                }
            } else {
                native_onFail(nativeRef);
            }
        }

        private native void native_onFail(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
