/*
 * Chooses the image cache directory: a custom one when set, otherwise AdConfig's internal or
 * external storage directory plus "cache/", picked on each call by useInternalStorage.
 */
package com.bravovio.image;

import com.bravovio.AdConfig;

public class ImageCacheDir {
	private static String internalDir = AdConfig.internalStorageDir + "cache/";
	private static String externalDir = AdConfig.externalStorageDir + "cache/";
	
	private static String customDir;
	
	public static String getDir() {
		if(customDir != null) {
			return customDir;
		}
		if(AdConfig.useInternalStorage) {
			return internalDir;
		}
		return externalDir;
	}
}
