package sg.bigo.sdk.exchangekey;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native libexchangekey (SignUtil's native methods), which can't be had: signs
 * with HMAC-SHA256 keyed by the app id and client version that SignUtil's static block passes in
 * (plus the test-environment switch). Installed for every test through robolectric.properties.
 */
@Implements(SignUtil.class)
public class ShadowSignUtil {
    private static int appId;
    private static int clientVersion;
    private static boolean testEnv;

    @Implementation
    protected static void setContext(Context context) {
    }

    @Implementation
    protected static void setAppId(int id) {
        appId = id;
    }

    @Implementation
    protected static void setClientVersion(int version) {
        clientVersion = version;
    }

    @Implementation
    protected static void setTestEnv() {
        testEnv = true;
    }

    @Implementation
    protected static byte[] sign3(byte[] params) {
        return hmac(params);
    }

    @Implementation
    protected static byte[] getChallenge(byte[] challenge) {
        return hmac(challenge);
    }

    public static byte[] hmac(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            String key = appId + "." + clientVersion + (testEnv ? ".test" : "");
            mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
