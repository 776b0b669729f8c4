/*
 * Digests the text's UTF-8 bytes with MD5 and hands the 16-byte result to BaseEncrypt.toHex. Both
 * checked exceptions become IllegalStateException, since every Java platform must support MD5 and
 * UTF-8. A null text throws.
 */
package com.jh.common.app.util;

import com.jh.util.BaseEncrypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 of a text, as lower-case hex.
 */
public class Md5Util {
	public static String getMD5Str(String text) {
		try {
			return BaseEncrypt.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
