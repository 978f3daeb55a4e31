package com.bravovio.util;

/**
 * File names for cached URLs.
 */
public class FileNameUtils {

	/** The MD5 of the URL: the same URL gives the same name, and any URL gives a valid one. */
	public static String toFileName(String urlPath) {
		return HashUtils.md5(urlPath);
	}
}
