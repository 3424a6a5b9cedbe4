/*
 * Declares domain settings as abstract getters: a random log URL, a random statistics URL, a
 * switch value and tags. CppProxy implements them by passing its nonzero native handle to a
 * matching native method and returning the result unchanged. The proxy owns that handle:
 * _djinni_private_destroy releases it once behind an atomic flag, and finalize calls it when the
 * proxy is collected. On API 21 and later each getter makes one native call; below that a call
 * failing with UnsatisfiedLinkError is tried up to three times.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class IDomainConfig {
    public abstract String getRandomLogUrl();

    public abstract String getRandomStatisticsUrl();

    public abstract int getSwitch();

    public abstract String getTags();

    @Keep
    private static final class CppProxy extends IDomainConfig {
        /**
         * Set once by destroy so nativeDestroy runs at most once, even when destroy and finalize
         * both run.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Nonzero handle fixed at construction and never cleared, even after the native object is
         * released.
         */
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native String native_getRandomLogUrl(long nativeRef);

        private native String native_getRandomStatisticsUrl(long nativeRef);

        private native int native_getSwitch(long nativeRef);

        private native String native_getTags(long nativeRef);

        private CppProxy(long nativeRef) {
            // A zero handle throws, so every proxy holds a nonzero handle.
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        @Override // sg.bigo.overwall.config.IDomainConfig
        public int getSwitch() {
            // On API 21 (LOLLIPOP) and later the native call is made once and errors propagate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_getSwitch(this.nativeRef);
            }
            // Below API 21 an UnsatisfiedLinkError triggers a retry, up to three attempts in all;
            // the third attempt's error reaches the caller.
            try {
                return native_getSwitch(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_getSwitch(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_getSwitch(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.IDomainConfig
        public String getRandomLogUrl() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_getRandomLogUrl(this.nativeRef);
            }
            try {
                return native_getRandomLogUrl(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_getRandomLogUrl(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_getRandomLogUrl(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.IDomainConfig
        public String getRandomStatisticsUrl() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_getRandomStatisticsUrl(this.nativeRef);
            }
            try {
                return native_getRandomStatisticsUrl(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_getRandomStatisticsUrl(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_getRandomStatisticsUrl(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.IDomainConfig
        public String getTags() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_getTags(this.nativeRef);
            }
            try {
                return native_getTags(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_getTags(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_getTags(this.nativeRef);
                }
            }
        }

        public void _djinni_private_destroy() {
            // getAndSet returns false only the first time, so later calls from either path do
            // nothing.
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // Releases the native object if it was not destroyed explicitly; super.finalize runs
            // after the release.
            _djinni_private_destroy();
            super.finalize();
        }
    }
}
