package org.cocos2dx.javascript.jni;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * The MD5 of the string's UTF-8 bytes as 32 lowercase hex digits, or "" if it cannot be made.
	 */
	public static String getMD5Str(String str) {
		try {
			// A null str throws inside the try and also yields "".
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps each byte in 00–ff, two digits each, so 16 bytes make 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
