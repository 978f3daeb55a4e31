/*
 * Both md5 overloads share one hex encoder: text is hashed as its UTF-8 bytes, and a file is read
 * in 64 KB chunks.
 */
package com.bravovio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class HashUtils {

	private static MessageDigest md5Digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// MD5 is an algorithm every Java platform must provide, and the unchecked wrap spares
			// callers a try.
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] digest) {
		StringBuilder builder = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns a negative byte into 0 to 255, and %02x pads to two digits:
			// byte -1 gives "ff", 10 gives "0a".
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder.toString();
	}

	public static String md5(String text) {
		return hex(md5Digest().digest(text.getBytes(Charset.forName("UTF-8"))));
	}

	/** Null when the file can't be read. */
	public static String md5(File file) {
		MessageDigest digest = md5Digest();
		byte[] buffer = new byte[64 * 1024];
		try {
			InputStream in = new FileInputStream(file);
			try {
				int count;
				while ((count = in.read(buffer)) > 0) {
					digest.update(buffer, 0, count);
				}
			} finally {
				// Closed in finally, so a read error still releases the file.
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		return hex(digest.digest());
	}
}
