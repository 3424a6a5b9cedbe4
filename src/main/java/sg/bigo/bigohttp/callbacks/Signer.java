/*
 * Signs the content's default-charset bytes with SignUtil.sign3 and returns them Base64-encoded,
 * or an empty string when signing yields null.
 */
package sg.bigo.bigohttp.callbacks;

import sg.bigo.sdk.exchangekey.SignUtil;

/**
 * sign & encode.
 */
public class Signer implements StringSigner {
    @Override
    public String signAndEncode(String content) {
        byte[] bytes = SignUtil.sign3(content.getBytes());
        if (bytes != null) {
            return new String(java.util.Base64.getEncoder().encode(bytes));
        }
        return "";
    }
}
