/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters, wrapping any checked
 * failure in a RuntimeException.
 */
package com.lorlevo.app.util;

import java.security.MessageDigest;

/**
 * MD5 加密（32位小写十六进制）
 */
public class MD5Util {

	public static String encode(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff reads the byte as unsigned, so -1 prints as ff rather than a
				// sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
