/*
 * Produces lowercase hex MD5 digests of byte arrays or strings. md5Text encodes with the platform
 * default charset, and a digest failure yields an empty string.
 */
package sg.bigo.sdk.blivestat.device;

import java.security.MessageDigest;

import sg.bigo.sdk.blivestat.log.LogRouter;

public class Md5Utils {
	public static String md5Hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(bytes);
			sb.append(toHex(hash));
		} catch (Exception e) {
			LogRouter.info("MD5", "md5 " + e);
		}
		return sb.toString();
	}

	public static String md5Text(String text) {
		if (text == null) {
			return null;
		}
		return md5Hex(text.getBytes());
	}

	/**
	 * Masking with 0xFF maps bytes into 0..255, and values below 0x10 get a leading zero, so -1
	 * gives "ff" and 10 gives "0a".
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			int val = b & 0xFF;
			if (val < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(val));
		}
		return sb.toString();
	}
}
