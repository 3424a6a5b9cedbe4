/*
 * Declares backup LBS settings as abstract getters: backup and hard-coded IP lists with their
 * version numbers, host names, IP URLs, ports, a switch value and tags. CppProxy implements each
 * getter by passing its nonzero native handle to a matching native method and returning the result
 * as is. The proxy owns the handle: _djinni_private_destroy releases it once behind an atomic
 * flag, and finalize calls it on collection. On API 21 and later each getter makes one native
 * call; earlier versions try up to three times on UnsatisfiedLinkError.
 */
package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class IBackupLbsConfig {
    public abstract short getBackupIpVersion();

    public abstract ArrayList<String> getBackupIps();

    public abstract short getHardCodeIpVersion();

    public abstract ArrayList<String> getHardcodeIps();

    public abstract ArrayList<String> getHostNames();

    public abstract ArrayList<String> getIpUrls();

    /**
     * Ports are Java shorts, which are signed, so a port such as 443 reads normally but any value
     * above 32767 reads as negative.
     */
    public abstract ArrayList<Short> getPorts();

    public abstract int getSwitch();

    public abstract String getTags();

    @Keep
    private static final class CppProxy extends IBackupLbsConfig {
        /**
         * Set once by destroy so nativeDestroy runs at most once across explicit destroy and
         * finalize.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Nonzero native handle fixed at construction; getters keep passing it even after destroy.
         */
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native short native_getBackupIpVersion(long nativeRef);

        private native ArrayList<String> native_getBackupIps(long nativeRef);

        private native short native_getHardCodeIpVersion(long nativeRef);

        private native ArrayList<String> native_getHardcodeIps(long nativeRef);

        private native ArrayList<String> native_getHostNames(long nativeRef);

        private native ArrayList<String> native_getIpUrls(long nativeRef);

        private native ArrayList<Short> native_getPorts(long nativeRef);

        private native int native_getSwitch(long nativeRef);

        private native String native_getTags(long nativeRef);

        private CppProxy(long nativeRef) {
            // A zero handle is refused, so any proxy that exists refers to some native object.
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        @Override // sg.bigo.overwall.config.IBackupLbsConfig
        public int getSwitch() {
            // On API 21 and later the native call is made once; any link error propagates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_getSwitch(this.nativeRef);
            }
            // Below API 21 a link failure is retried, up to three attempts; the third attempt's
            // error reaches the caller.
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

        @Override // sg.bigo.overwall.config.IBackupLbsConfig
        public ArrayList<String> getHostNames() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_getHostNames(this.nativeRef);
            }
            try {
                return native_getHostNames(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_getHostNames(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_getHostNames(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.IBackupLbsConfig
        public ArrayList<String> getIpUrls() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_getIpUrls(this.nativeRef);
            }
            try {
                return native_getIpUrls(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_getIpUrls(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_getIpUrls(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.IBackupLbsConfig
        public ArrayList<Short> getPorts() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_getPorts(this.nativeRef);
            }
            try {
                return native_getPorts(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_getPorts(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_getPorts(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.IBackupLbsConfig
        public ArrayList<String> getBackupIps() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_getBackupIps(this.nativeRef);
            }
            try {
                return native_getBackupIps(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_getBackupIps(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_getBackupIps(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.IBackupLbsConfig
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

        @Override // sg.bigo.overwall.config.IBackupLbsConfig
        public short getBackupIpVersion() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_getBackupIpVersion(this.nativeRef);
            }
            try {
                return native_getBackupIpVersion(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_getBackupIpVersion(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_getBackupIpVersion(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.IBackupLbsConfig
        public ArrayList<String> getHardcodeIps() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_getHardcodeIps(this.nativeRef);
            }
            try {
                return native_getHardcodeIps(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_getHardcodeIps(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_getHardcodeIps(this.nativeRef);
                }
            }
        }

        @Override // sg.bigo.overwall.config.IBackupLbsConfig
        public short getHardCodeIpVersion() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return native_getHardCodeIpVersion(this.nativeRef);
            }
            try {
                return native_getHardCodeIpVersion(this.nativeRef);
            } catch (UnsatisfiedLinkError unused) {
                try {
                    return native_getHardCodeIpVersion(this.nativeRef);
                } catch (UnsatisfiedLinkError unused2) {
                    return native_getHardCodeIpVersion(this.nativeRef);
                }
            }
        }

        public void _djinni_private_destroy() {
            // Only the first call sees false from getAndSet, so native memory is released exactly
            // once.
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // Fallback release when the proxy is collected without an explicit destroy; its timing
            // depends on the garbage collector.
            _djinni_private_destroy();
            super.finalize();
        }
    }
}
