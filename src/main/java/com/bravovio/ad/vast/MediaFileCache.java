/*
 * Keeps downloaded ad media files in a directory set by AdConfig, naming each file by an md5 hash
 * of its URL path, and chooses which media file of a creative to play. downloadFile and
 * preloadMedia add the URL to the shared synchronized downloadingUrls set and queue a DownloadTask
 * on the "other" tag. The task removes the URL when doWork ends, so repeat requests for a URL are
 * ignored while it is queued or running. getCachedFile and DownloadTask use the same
 * buildCachePath rule, so a finished download is found later under the same name.
 */
package com.bravovio.ad.vast;

import android.text.TextUtils;

import com.bravovio.AdConfig;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.modules.ApiVastAdResult.Creative;
import com.bravovio.ad.modules.ApiVastAdResult.MediaFile;
import com.bravovio.task.ContextTask;
import com.bravovio.task.TaskUtils;
import com.bravovio.util.HashUtils;
import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class MediaFileCache {
	
	// Picks the mp4 media file whose bitrate is closest to the preferred one.
	public static MediaFile pickMediaFile(Creative creative) {
		MediaFile mf = null;
		// A single file is returned whatever its type. A null type counts as mp4. If no entry
		// qualifies, matchIndex stays 0 and the first file is returned.
		if(creative != null && creative.mediaFiles != null && creative.mediaFiles.length > 0) {
			final int mLen = creative.mediaFiles.length;
			if(mLen > 1) {
				int priorBitrate = AdManager.getPriorBitrate();
				int diffMin = Integer.MAX_VALUE;
				int matchIndex = 0;
				for(int i = 0; i < mLen; ++i) {
					final MediaFile item = creative.mediaFiles[i];
					if(item != null) {
						if(item.type == null || item.type.contains("mp4")) {
							final int diff = Math.abs(item.bitrate - priorBitrate);
							// Only a strictly smaller difference replaces the match. For example,
							// with preferred bitrate 1000 and files at 500, 1200 and 800, the
							// differences are 500, 200 and 200, and index 1 wins.
							if(diff < diffMin) {
								matchIndex = i;
								diffMin = diff;
								// An exact bitrate match ends the scan early.
								if(diff == 0) {
									break;
								}
							}
						}
					}
				}
				mf = creative.mediaFiles[matchIndex];
			} else {
				mf = creative.mediaFiles[0];
			}
		}
		return mf;
	}
	
	public static void downloadFile(String url, String md5) {
		// A null or empty md5 skips the checksum check in the task.
		if(url != null && !isInProgress(url)) {
			markDownloading(url);
			TaskUtils.submitToTag("other", new DownloadTask(url, md5));
		}
	}
	
	public static boolean isDownloading(MediaFile mediaFile) {
		return (mediaFile != null && mediaFile.url != null && downloadingUrls.contains(mediaFile.url));
	}
	
	private static String getCacheDir() {
		return (AdConfig.useTestUrl ? (AdConfig.testBaseUrl + "admedia/") : (AdConfig.baseUrl + "admedia/"));
	}

	/**
	 * Queues a download with no checksum.
	 */
	public static void preloadMedia(MediaFile mediaFile) {
		if(mediaFile != null && !isDownloading(mediaFile)) {
			markDownloading(mediaFile.url);
			TaskUtils.submitToTag("other", new DownloadTask(mediaFile.url));
		}
	}
	
	public static String getCachedFile(MediaFile mediaFile) {
		String result = null;
		if(mediaFile != null) {
			final String dirPath = getCacheDir();
			File dir = new File(dirPath);
			// Creates the cache directory as a side effect and returns null if it can't.
			if((dir.exists() && dir.isDirectory()) || dir.mkdirs()) {
				String path = buildCachePath(dirPath, mediaFile.url);
				File cachedFile = new File(path);
				if(cachedFile.exists() && cachedFile.isFile()) {
					result = path;
				}
			}
		}
		return result;
	}
	
	// The cache file name is the hash of the url without its scheme and host.
	private static String buildCachePath(final String dirPath, final String url) {
		StringBuilder sb = new StringBuilder(dirPath);
		int hostEnd = url.indexOf('/', 8);
		String path;
		if(hostEnd >= 0) {
			path = url.substring(hostEnd + 1);
		} else {
			path = url;
		}
		sb.append(HashUtils.md5(path));
		return sb.toString();
	}
	
	public static String getMediaUrl(MediaFile mediaFile) {
		String r = null;
		if(mediaFile != null) {
			r = mediaFile.url;
		}
		return r;
	}
	
	private static boolean isInProgress(String url) {
		return (url != null && downloadingUrls.contains(url));
	}
	
	private static void markDownloading(String url) {
		downloadingUrls.add(url);
	}
	
	private static void unmarkDownloading(String url) {
		downloadingUrls.remove(url);
	}
	
	// Keeps at most 10 files, deleting the oldest ones to make room for a new one.
	private static void trimCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		final int len = files.length;
		if(len >= 10) {
			Arrays.sort(files, new Comparator<File>() {

				@Override
				public int compare(File f1, File f2) {
					return Long.compare(f1.lastModified(), f2.lastModified());
				}
				
			});
			// Files are sorted oldest first. Twelve files remove 3, leaving 9 and room for the new
			// one. Leftover "_tmp" files count as well.
			final int toRemove = len - 10 + 1;
			for(int i = 0; i < toRemove; ++i) {
				files[i].delete();
			}
		}
	}
	
	private static boolean ensureDir(String dirPath) {
		File dir = new File(dirPath);
		return (dir.exists() && dir.isDirectory()) || dir.mkdirs();
	}
	
	private static class DownloadTask extends ContextTask {
		
		private String url;
		private String md5;
		
		public DownloadTask(String url) {
			super();
			this.url = url;
		}
		
		public DownloadTask(String url, String md5) {
			super();
			this.url = url;
			this.md5 = md5;
		}

		@Override
		protected void doWork() {
			final String dirPath = getCacheDir();
			if(ensureDir(dirPath)) {
				final String path = buildCachePath(dirPath, url);
				final File destFile = new File(path);
				// Downloads when the file is missing, is not a regular file, or fails a given md5.
				// Otherwise it is a cache hit.
				if(!destFile.exists() || !destFile.isFile() || (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(HashUtils.md5(destFile)))) {
					trimCache(dirPath);
					File tmpFile = new File(path + "_tmp");
					HttpRequest req = new HttpRequest(url);
					int i;
					// Up to two attempts. A checksum mismatch deletes the file and counts as a
					// failed attempt.
					for(i = 0; i < 2; ++i) {
						if(HttpConnectUtils.download(req, destFile, tmpFile)) {
							if(TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(HashUtils.md5(destFile))) {
								break;
							} else {
								destFile.delete();
							}
						}
					}
					// Both attempts failed: drop the leftover temp file and try again.
					if(i == 2 && (tmpFile.exists() && tmpFile.isFile()) && tmpFile.delete()) {
						// This second round runs only when a temp file existed and could be
						// deleted, so there are at most four attempts in all.
						for(i = 0; i < 2; ++i) {
							if(HttpConnectUtils.download(req, destFile, tmpFile)) {
								if(TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(HashUtils.md5(destFile))) {
									break;
								} else {
									destFile.delete();
								}
							}
						}
					}
				} else {
					// Refreshing the modified time marks a hit as recent, so trimCache deletes it
					// last.
					destFile.setLastModified(System.currentTimeMillis());
				}
			}
			// Reached on every branch, including when the directory can't be made, so the URL can
			// be requested again.
			unmarkDownloading(url);
		}
	}
	
	/**
	 * Collections.synchronizedSet makes each single add, remove and contains call atomic.
	 */
	private static Set<String> downloadingUrls = Collections.synchronizedSet(new HashSet<String>());
}
