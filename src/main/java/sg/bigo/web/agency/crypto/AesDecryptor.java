/*
 * Decrypts hex-encoded AES ciphertext into a UTF-8 string. decryptHex turns the hex text into
 * bytes, and aesDecrypt builds a 32-character key from the seed and decrypts with
 * AES/ECB/PKCS5Padding. The plaintext bytes are then decoded as UTF-8. Errors are printed rather
 * than thrown, and a failed decryption yields null.
 */
package sg.bigo.web.agency.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decoding tool
 */
public class AesDecryptor {

    private static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.length() < 2) {
            return new byte[0];
        } else {
            hexString = hexString.toLowerCase();
            // An odd-length string drops its last character: for example, "abc" becomes the single
            // byte 0xab. Input shorter than two characters gives an empty array.
            final byte[] byteArray = new byte[hexString.length() / 2];
            int k = 0;
            for (int i = 0; i < byteArray.length; i++) {
                // each byte is parsed from two hex chars
                byteArray[i] = (byte) (Integer.parseInt(hexString.substring(k, k + 2), 16) & 0xff);
                k += 2;
            }
            return byteArray;
        }
    }

    /**
     * A null seed falls back to DEFAULT_PWD.
     */
    private static SecretKeySpec buildKey(String seed) {
        if (seed == null){
            seed = AesDecryptor.DEFAULT_PWD;
        }
        StringBuffer _passwd = new StringBuffer(32);
        _passwd.append(seed);
        // pad or truncate the key to 32 chars
        while (_passwd.length() < 32) {
            _passwd.append("0");
        }
        if (_passwd.length() > 32) {
            _passwd.setLength(32);
        }
        String password = _passwd.toString();
        byte[] key = null;
        try {
            key = password.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //AES key
        return new SecretKeySpec(key, "AES");
    }

    public static byte[] aesDecrypt(byte[] src, String seed) {
        try {
            SecretKeySpec key = buildKey(seed);
            //create Cipher
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Any failure in key setup or decryption, including a wrong key or bad padding, is
            // printed and turns into a null return.
            src = cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return src;
    }

    public static String decryptHex(String sec, String seed) {
        byte[] result = null;
        String sresult = null;

        try {
            result = hexToBytes(sec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null from a failed hex parse is passed straight on, and aesDecrypt then returns null
        // from its catch.
        result = aesDecrypt(result, seed);
        if (result == null) {
            return null;
        }
        try {
            // A null here can only come from the encoding lookup failing; the method then returns
            // null.
            sresult = new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sresult;
    }

    public static final String DEFAULT_PWD = "AES_KEY_PLACEHOLDER";
}
