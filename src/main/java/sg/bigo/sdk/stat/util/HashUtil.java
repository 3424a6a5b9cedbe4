/*
 * Hashes strings with MD5 over their UTF-8 bytes and writes byte arrays as lowercase hexadecimal,
 * two characters per byte.
 */
package sg.bigo.sdk.stat.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class HashUtil {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray(); 
		
	public static String md5Hex(String src) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] bs = md5.digest(toUtf8Bytes(src));
		return toHex(bs);
	}
	
	/**
	 * 获得byte数组化成十六进制字符串
	 */
	public static String toHex(byte[] bytes) throws UnsupportedEncodingException { 		
		StringBuilder sb = new StringBuilder(); 
		if (bytes != null) { 
			for (int i = 0; i < bytes.length; i++) { 
			    int bt = bytes[i] & 0xff;
			    // Adding 0x100 forces three hex digits, so dropping the first keeps any leading
			    // zero. For example, 0x0a becomes "10a" and then "0a", and -1 (0xff) becomes "ff".
			    sb.append(Integer.toString(bt + 0x100, 16).substring(1));
			}
		}
		return sb.toString();
	}
  
	/** 
	 * 字符串按utf8编码
	 */
	public static byte[] toUtf8Bytes(String s) throws UnsupportedEncodingException {  
	       return s.getBytes("UTF-8");  
    } 

}
