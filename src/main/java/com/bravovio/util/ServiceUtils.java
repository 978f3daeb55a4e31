package com.bravovio.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Starts services so that they may run in the foreground, and keeps them there with an ongoing
 * notification.
 */
public class ServiceUtils {

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "service";

	/** From Android 8 on, the service must call startForeground soon after it is created. */
	public static void startService(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	/** Posts an ongoing notification with the app's name and keeps the service in the foreground. */
	public static void startForeground(Service service) {
		CharSequence label = service.getApplicationInfo().loadLabel(service.getPackageManager());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_LOW));
		}
		service.startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(service, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(label)
				.setOngoing(true)
				.build());
	}

	public static void stopForeground(Service service) {
		service.stopForeground(true);
	}
}
