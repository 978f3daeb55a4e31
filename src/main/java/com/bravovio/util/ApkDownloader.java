/*
 * Enqueues the download into the app's external Downloads folder under a time-stamped name, then
 * waits for the completion broadcast that carries this download's id. On that broadcast the
 * receiver unregisters itself, checks the file, and either shows a failure toast or opens the
 * package installer on the download manager's URI for the file.
 */
package com.bravovio.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravovio.deeplink.ResourceIds;

import java.io.File;

/**
 * Downloads an APK through the system's download manager, with its notification under the given
 * title, then opens the installer on it. A non-empty md5 must match the file, or the download
 * counts as failed.
 */
public class ApkDownloader {

	public static void download(Context context, String url, final String md5, String title) {
		final Context appContext = context.getApplicationContext();
		final DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
		// The millisecond stamp gives each call its own file name, apart from the files of earlier
		// downloads.
		String name = System.currentTimeMillis() + ".apk";
		// Same folder and name as the request's destination, so the md5 check hashes the file the
		// manager wrote.
		final File file = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
		final long id = manager.enqueue(new DownloadManager.Request(Uri.parse(url))
				.setTitle(title)
				.setMimeType("application/vnd.android.package-archive")
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
				.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, name));
		// Registered on the application context, so it outlives a caller that finishes before the
		// download ends.
		appContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The completion broadcast comes for every download; others are ignored and the
				// receiver stays registered.
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
					return;
				}
				// Unregistered before the checks, so a failed download also releases the receiver.
				context.unregisterReceiver(this);
				Uri uri = manager.getUriForDownloadedFile(id);
				if (uri == null || (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(HashUtils.md5(file)))) {
					Toast.makeText(context, ResourceIds.StringIds.download_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(uri, "application/vnd.android.package-archive");
				// NEW_TASK is needed because the context here is not an activity; the read grant
				// lets the installer open the URI.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(install);
			}
		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
}
