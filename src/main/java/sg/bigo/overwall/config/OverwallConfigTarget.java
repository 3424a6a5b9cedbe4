/*
 * Holds the integer target constants -1, 0, 1 and 2 and a private proxy subclass that wraps a
 * handle to a native object, releasing that object at most once, either through an explicit
 * destroy call or when the proxy is finalized.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class OverwallConfigTarget {
    @Keep
    public final static int TARGET_IGNORE = -1;
    @Keep
    public final static int TARGET_ALL = 0;
    @Keep
    public final static int TARGET_LBS = 1;
    @Keep
    public final static int TARGET_LINKD = 2;

    @Keep
    private static final class CppProxy extends OverwallConfigTarget
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Constructor not accessible
         *
         * @param nativeRef the reference to a native instance
         */
        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected, so every proxy holds a nonzero native reference.
            if (nativeRef == 0L) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        // instance ref can't be null
        public void _djinni_private_destroy()
        {
            // getAndSet lets only the first caller, explicit or from finalize, reach
            // nativeDestroy, even across threads.
            if(!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // Releases the native object if no explicit destroy ran first.
            _djinni_private_destroy();
            super.finalize();
        }
    }
}
