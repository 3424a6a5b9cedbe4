package sg.bigo.sdk.antisdk.common;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native antisdk library (NativeBridge's native methods), which can't be had:
 * init keeps what NativeLoader passes in; the info token (ck) and the key bytes (cks) are
 * HMAC-SHA256 keyed by the init token over the package, SDK version and date, or over the name.
 */
@Implements(NativeBridge.class)
public class ShadowNativeBridge {
    public static String token;
    private static String info;

    @Implementation
    protected static boolean in(Context context, int sdkVersion, String versionDate, String initToken) {
        token = initToken;
        info = context.getPackageName() + "|" + sdkVersion + "|" + versionDate;
        return true;
    }

    @Implementation
    protected static String ck() {
        StringBuilder hex = new StringBuilder();
        for (byte b : hmac(info)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Implementation
    protected static byte[] cks(String name) {
        return hmac(name);
    }

    private static byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(("k" + token).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
