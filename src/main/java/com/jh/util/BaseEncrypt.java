/*
 * Hashes a file's bytes with MD5 or SHA-1 and returns the digest as lower-case hex, 32 or 40
 * characters long.
 */
package com.jh.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of a file, as lower-case hex.
 */
public class BaseEncrypt {
	public static String encryptMD5(String path) throws IOException, NoSuchAlgorithmException {
		return digest(path, "MD5");
	}

	public static String encryptSHA1(String path) throws IOException, NoSuchAlgorithmException {
		return digest(path, "SHA-1");
	}

	private static String digest(String path, String algorithm) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Streams the file in 8192-byte pieces, so large files need no more memory; read
			// returns -1 at the end, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	/**
	 * The bytes as lower-case hex.
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// A negative byte prints as its unsigned value, so -1 gives "ff" and 10 gives "0a".
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
