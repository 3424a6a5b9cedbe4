/*
 * Encrypts byte arrays with AES in CBC mode without cipher padding, so the input is first
 * zero-filled up to a multiple of 16 bytes. Each thread draws its own Cipher from a ThreadLocal.
 * That Cipher is re-initialised on every encrypt call with the stored key and an IV copied from
 * the key bytes.
 */
package sg.bigo.sdk.blivestat.device;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private final byte[] key;
    private static Cipher cipher;
    /**
     * Cipher objects keep per-operation state, so each thread gets its own instance. A failure in
     * getInstance is wrapped in a RuntimeException, which encrypt catches, and encrypt then
     * returns null.
     */
    private static final ThreadLocal<Cipher> threadCipher = new ThreadLocal<Cipher>() {
        @Override
        protected Cipher initialValue() {
            try {
                return Cipher.getInstance("AES/CBC/NoPadding");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * Throws only for a null key. Any failure while setting up the cipher here is printed and
     * swallowed, so a bad key shows up later as a null result from encrypt.
     */
    public AesCipher(byte[] key) {
        if (key == null) {
            throw new IllegalArgumentException("Key is null");
        }

        this.key = key;
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, createIv());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Appends zero bytes up to the next 16-byte boundary. For example, 20 bytes gives 20 % 16 = 4,
     * so 12 zeros are added for 32 bytes in all. A length that is already a multiple, including 0,
     * is returned as is.
     */
    private byte[] padToBlock(byte[] data) {
        int bytesBlock = 16;

        int bytesPad = bytesBlock - data.length % bytesBlock;
        if (bytesPad != bytesBlock) {
            byte[] padded = new byte[data.length + bytesPad];
            System.arraycopy(data, 0, padded, 0, data.length);
            return padded;
        }

        return data;
    }

    /**
     * The IV has the key's length, and AES needs a 16-byte IV. Other key sizes make init throw,
     * which encrypt turns into null.
     */
    private IvParameterSpec createIv() {
        byte[] iv = new byte[key.length];
        System.arraycopy(key, 0, iv, 0, key.length);
        return new IvParameterSpec(iv);
    }

    /**
     * Returns null for null input or on any failure. Re-initialising before each doFinal restarts
     * the CBC chain, so every call encrypts independently of earlier ones.
     */
    public byte[] encrypt(byte[] data) {
        if (data == null) {
            return null;
        }

        byte[] target = null;
        try {
            Cipher cipher = threadCipher.get();
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, createIv());

            target = cipher.doFinal(padToBlock(data));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return target;
    }
}
