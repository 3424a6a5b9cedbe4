/*
 * Integer codes name each overwall config kind, and a private proxy owns a native object handle
 * and frees it exactly once. @Keep keeps the constants and the proxy from being removed or renamed
 * during code shrinking.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class OverwallConfigType {
    @Keep
    public static final int TYPE_FCM = 1;

    @Keep
    public static final int TYPE_HTTP = 2;

    @Keep
    public static final int TYPE_TLS = 3;

    @Keep
    public static final int TYPE_RANDOM_PROTO = 4;

    @Keep
    public static final int TYPE_BACKUP_LBS = 5;

    @Keep
    public static final int TYPE_DOMAIN = 6;

    @Keep
    public static final int TYPE_HTTP_LBS = 7;

    @Keep
    public static final int TYPE_SOCK5 = 8;

    @Keep
    public static final int TYPE_WEBVIEW = 9;

    @Keep
    public static final int TYPE_PROTO_PADDING = 10;

    @Keep
    public static final int TYPE_EXPIRE = 11;

    @Keep
    public static final int TYPE_WEBSOCKET = 12;

    /**
     * 域名伪装
     */
    @Keep
    public static final int TYPE_DOMAIN_FRONTING = 13;

    @Keep
    public static final int TYPE_NERV = 14;

    @Keep
    public static final int TYPE_VEST_BAG = 15;

    @Keep
    public static final int TYPE_GFW_PROBE = 16;

    /**
     * 域名白名单
     */
    @Keep
    public static final int TYPE_DOMAIN_WHITE_LIST = 17;

    @Keep
    public static final int TYPE_LBS_STEP = 19;

    /**
     * 媒体域名伪装
     */
    @Keep
    public static final int TYPE_MEDIA_DOMAIN_FRONTING = 1006;

    @Keep
    private static final class CppProxy extends OverwallConfigType
    {
        /**
         * The constructor rejects zero, so a live proxy never holds a zero handle.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet flips the flag atomically, so nativeDestroy runs at most once, even if
            // explicit destruction and finalize both run or race.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Frees the native object when the proxy is garbage-collected without being destroyed
         * explicitly; an earlier destroy call makes this a no-op.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);
    }
}
