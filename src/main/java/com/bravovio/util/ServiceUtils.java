package com.bravovio.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts services so that they may run in the foreground, and keeps them there with an ongoing
 * notification.
 */
public class ServiceUtils {

	public static final int NOTIFICATION_ID = 1;
	public static final String CHANNEL_ID = "service";

	/** From Android 8 on, the service must call startForeground soon after it is created. */
	public static void startService(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	/** Keeps the service in the foreground with the given ongoing notification, on CHANNEL_ID. */
	public static void startForeground(Service service, Notification notification) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, service.getApplicationInfo().loadLabel(service.getPackageManager()),
							NotificationManager.IMPORTANCE_LOW));
		}
		service.startForeground(NOTIFICATION_ID, notification);
	}

	public static void stopForeground(Service service) {
		service.stopForeground(true);
	}
}
