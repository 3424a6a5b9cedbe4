/*
 * Abstract cipher over byte arrays: encrypt and decrypt each take the data and a key and return
 * the resulting bytes.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

@Keep
public abstract class ICipher {
    public abstract byte[] decrypt(byte[] data, byte[] key);

    public abstract byte[] encrypt(byte[] data, byte[] key);
}
