/*
 * Encrypts byte arrays with AES in CBC mode with no cipher padding. encrypt zero-fills the input
 * to a multiple of 16 bytes, then passes it to a per-thread Cipher. That Cipher is re-initialised
 * on every call with the instance key and an IV copied from that key.
 */
package sg.bigo.sdk.stat.sender.http.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

	/**
	 * Cipher objects hold state between init and doFinal, so each thread gets its own. A failure
	 * to create one surfaces as a RuntimeException from get(), which encrypt catches.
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

	private static final String ALGORITHM = "AES";
	private static final String CIPHER_ALGORITHM = "AES/CBC/NoPadding";
	private static final int BLOCK_SIZE = 16;

	private final byte[] key;
	private static Cipher cipher;

	public AesEncryptor(byte[] key) {
		if (key == null) {
			throw new IllegalArgumentException("Key is null");
		}

		this.key = key;
		try {
			cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			SecretKeySpec keySpec = new SecretKeySpec(this.key, ALGORITHM);

			cipher.init(Cipher.ENCRYPT_MODE, keySpec, buildIv());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private byte[] padToBlock(byte[] src) {
		// Example: 20 bytes gives 16 - 4 = 12 filler bytes and a 32-byte result. 32 bytes gives 16
		// and is returned unchanged, and so is an empty array.
		int needLen = BLOCK_SIZE - (src.length % BLOCK_SIZE);
		if (needLen == BLOCK_SIZE) {
			// already block aligned
			return src;
		}

		// zero-fill up to the next block boundary
		byte[] pad = new byte[needLen];
		// New Java arrays start zeroed, so copying src leaves the tail as the zero fill.
		byte[] dst = new byte[src.length + pad.length];
		System.arraycopy(src, 0, dst, 0, src.length);
		return dst;
	}

	// the IV is a copy of the key
	private IvParameterSpec buildIv() {
		byte[] iv = new byte[key.length];
		System.arraycopy(key, 0, iv, 0, key.length);
		return new IvParameterSpec(iv);
	}

	public byte[] encrypt(byte[] content) {
		if (content == null) {
			return null;
		}

		byte[] encrypted = null;
		try {
			Cipher localCipher = threadCipher.get();
			SecretKeySpec keySpec = new SecretKeySpec(this.key, ALGORITHM);
			// Re-initialising per call starts every message from the same IV. Any failure,
			// including a key length that AES rejects or an IV that is not 16 bytes, is caught and
			// yields null.
			localCipher.init(Cipher.ENCRYPT_MODE, keySpec, buildIv());
			encrypted = localCipher.doFinal(padToBlock(content));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return encrypted;
	}

}
