/*
 * Builds an upload authorization value from a JSON policy that names the bucket and two expiry
 * fields. The policy is Base64-encoded in the URL-safe alphabet and its line breaks are stripped.
 * An HMAC-SHA1 of that encoded text is Base64-encoded the same way. The result is
 * "signature:policy" behind a "BIGO " prefix, and it differs from call to call because fileExpire
 * follows the clock.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.upload;

import android.util.Base64;

import app.log.Logger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadToken {

    public static String generate() {
        String policyData = base64Encode(buildPolicy().getBytes());
        // Without NO_WRAP, Android's Base64 inserts line breaks and ends with one, so they are
        // removed first; the signature must cover exactly the policy text that goes into the
        // token.
        policyData = policyData.replace("\r", "");
        policyData = policyData.replace("\n", "");
        // The MAC is taken over the stripped, encoded policy string rather than over the raw JSON.
        String signdata = base64Encode(hmacSha1(policyData,""));
        String token = signdata+":"+policyData;
        // The signature's encoding carries its own line breaks, which would otherwise end up
        // inside the token.
        token = token.replace("\r", "");
        token = token.replace("\n", "");
        Logger.debug("upload-file","token generated");
        return "BIGO " + token;
    }

    private static long getExpireSeconds() {
        return (System.currentTimeMillis() / 1000) + 2592000;//30d
    }

    private static String buildPolicy() {
        JSONObject policy = new JSONObject();
        try {
            policy.put("bucket", "applog");
            policy.put("expires", 1924876800);
            // This is an absolute epoch second, so it is computed fresh on every call.
            policy.put("fileExpire", getExpireSeconds());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return policy.toString();
    }

    /**
     * Returns null if the JVM lacks HmacSHA1 or rejects the key, because those two exceptions are
     * caught and only printed.
     */
    public static byte[] hmacSha1(String data, String key) {
        byte[] rawHmac = null;
        try {
            String type = "HmacSHA1";
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), type);
            Mac mac = Mac.getInstance(type);
            mac.init(signingKey);
            rawHmac = mac.doFinal(data.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return rawHmac;
    }

    private static String base64Encode(byte[] data) {
        // URL_SAFE swaps '+' and '/' for '-' and '_'.
        return new String(Base64.encode(data, Base64.URL_SAFE));
    }
}
