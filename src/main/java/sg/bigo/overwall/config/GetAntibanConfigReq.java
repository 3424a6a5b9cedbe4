/*
 * Declares the fields of a request for anti-ban configuration as abstract getters: app and client
 * ids and versions, device and user ids, carrier and country codes, platform and sequence id.
 * CppProxy implements them by passing a nonzero native handle to a matching native method and
 * returning its value. The proxy owns that handle: _djinni_private_destroy releases it once,
 * guarded by an atomic flag, and finalize calls it when the proxy is collected. On API 21 and
 * later each getter makes one native call; below that a call failing with UnsatisfiedLinkError is
 * tried up to three times.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class GetAntibanConfigReq {
    public abstract int appId();

    public abstract int clientVer();

    public abstract String countryCode();

    public abstract int currentVersion();

    public abstract String deviceId();

    public abstract String mcc();

    public abstract String mnc();

    public abstract int platform();

    public abstract int seqId();

    public abstract long uid();

    @Keep
    private static final class CppProxy extends GetAntibanConfigReq {
        /**
         * Flips once from false to true, so nativeDestroy runs at most once even if destroy is
         * called explicitly and again from finalize.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Handle of the native object; checked nonzero at construction and never reassigned, even
         * after destroy.
         */
        private final long nativeRef;

        /**
         * Releases the native object behind the handle; called only through
         * _djinni_private_destroy.
         */
        private native void nativeDestroy(long nativeRef);

        private native int native_appId(long nativeRef);

        private native int native_clientVer(long nativeRef);

        private native String native_countryCode(long nativeRef);

        private native int native_currentVersion(long nativeRef);

        private native String native_deviceId(long nativeRef);

        private native String native_mcc(long nativeRef);

        private native String native_mnc(long nativeRef);

        private native int native_platform(long nativeRef);

        private native int native_seqId(long nativeRef);

        private native long native_uid(long nativeRef);

        private CppProxy(long nativeRef) {
            // A zero handle is rejected, so every proxy that exists holds a nonzero handle.
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        @Override // sg.bigo.overwall.config.GetAntibanConfigReq
        public int seqId() {
            // From API 21 (LOLLIPOP) the native call is made once and any UnsatisfiedLinkError
            // propagates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_seqId(this.nativeRef);
            }
            // Below API 21 a call failing with UnsatisfiedLinkError is retried, up to three
            // attempts in all; an error from the third attempt reaches the caller.
            try {
                return native_seqId(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_seqId(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_seqId(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.GetAntibanConfigReq
        public int appId() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_appId(this.nativeRef);
            }
            try {
                return native_appId(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_appId(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_appId(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.GetAntibanConfigReq
        public long uid() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_uid(this.nativeRef);
            }
            try {
                return native_uid(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_uid(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_uid(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.GetAntibanConfigReq
        public String deviceId() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_deviceId(this.nativeRef);
            }
            try {
                return native_deviceId(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_deviceId(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_deviceId(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.GetAntibanConfigReq
        public int clientVer() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_clientVer(this.nativeRef);
            }
            try {
                return native_clientVer(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_clientVer(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_clientVer(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.GetAntibanConfigReq
        public String mcc() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_mcc(this.nativeRef);
            }
            try {
                return native_mcc(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_mcc(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_mcc(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.GetAntibanConfigReq
        public String mnc() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_mnc(this.nativeRef);
            }
            try {
                return native_mnc(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_mnc(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_mnc(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.GetAntibanConfigReq
        public String countryCode() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_countryCode(this.nativeRef);
            }
            try {
                return native_countryCode(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_countryCode(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_countryCode(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.GetAntibanConfigReq
        public int platform() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_platform(this.nativeRef);
            }
            try {
                return native_platform(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_platform(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_platform(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.GetAntibanConfigReq
        public int currentVersion() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_currentVersion(this.nativeRef);
            }
            try {
                return native_currentVersion(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_currentVersion(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_currentVersion(this.nativeRef);
                }
            }
        }

        public void _djinni_private_destroy() {
            // getAndSet returns false only on the first call, so later calls do nothing and
            // nativeDestroy is never repeated.
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // Releases the native object if nobody did earlier; when finalize runs depends on the
            // garbage collector, and super.finalize runs after the release.
            _djinni_private_destroy();
            super.finalize();
        }
    }
}
