/*
 * Checks whether a newer app version is published and sends the user to get it. checkUpdate runs a
 * background task that fetches the version document, caches it and compares it with the installed
 * version. The task posts the outcome on the caller's EventBus as the version info, Boolean false
 * or a RequestError. openUpdatePage acts only on the cached info, so it does nothing until a check
 * has succeeded.
 */
package com.mirazo.music.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.mirazo.music.R;
import com.mirazo.music.setting.SettingStore;
import com.mirazo.music.update.model.GetVersionInfoResult;
import com.mirazo.music.update.prefs.UpdatePrefs;
import com.bravovio.task.ContextTask;
import com.bravovio.task.TaskUtils;
import com.bravovio.util.ApkDownloader;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;
import com.bravovio.web.RequestError;

import org.greenrobot.eventbus.EventBus;

public class UpdateChecker {
    private static SettingStore settingStore = SettingStore.getInstance();
    private static UpdatePrefs versionStore = UpdatePrefs.getInstance();
    /**
     * Filled by the first successful check; later checks reuse it instead of fetching again.
     */
    private static GetVersionInfoResult cachedVersionInfo;

    /**
     * Set when a check is submitted and cleared at the end of the task, so non-forced calls are
     * skipped while a check runs.
     */
    private static boolean checking = false;

    public static void openUpdatePage(Context context) {
        if (cachedVersionInfo != null && !TextUtils.isEmpty(cachedVersionInfo.getVersionInfo().downUrl)) {
            // With fromMarket set, this package's store page is opened; if no app handles it,
            // control falls through to the APK download below.
            if (settingStore.isFromMarket()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException ignored) {
                }
            } else {
                // Otherwise a URL starting with "market" is opened directly and falls back to the
                // download if no app handles it; any other URL is downloaded straight away.
                if (cachedVersionInfo.getVersionInfo().downUrl.startsWith("market")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(cachedVersionInfo.getVersionInfo().downUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }

            ApkDownloader.download(context, cachedVersionInfo.getVersionInfo().downUrl, cachedVersionInfo.getVersionInfo().md5, context.getString(R.string.update_notification));
        }
    }

    public static void checkUpdate(Context context, EventBus bus, boolean force) {
        // force bypasses the guard, so a forced check is submitted even while another one runs.
        if (force || !checking) {
            checking = true;
            TaskUtils.submitToTag("update_task", new CheckUpdateTask(context, bus, force));
        }
    }

    // Compares the version code when one is given, otherwise the dotted version names part by part.
    private static boolean isNewerVersion(Context context, int newVersion, String newVersionName) {
        // There is nothing to compare when neither a positive code nor a non-empty name is given.
        if (newVersion <= 0 && (newVersionName == null || newVersionName.length() <= 0)) {
            return false;
        }
        try {
            String packageName = context.getPackageName();
            int oldVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            if (newVersion > 0) {
                return newVersion > oldVersion;
            } else {
                String oldVersionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
                String[] newVersionCodes = newVersionName.split("\\.");
                String[] oldVersionCodes = oldVersionName.split("\\.");

                // Example: new "1.10.0" against installed "1.9.3" compares 1 with 1, then 10 with
                // 9, and returns true.
                for (int i = 0; i < newVersionCodes.length && i < oldVersionCodes.length; ++i) {
                    int newCode = Integer.parseInt(newVersionCodes[i]);
                    int oldCode = Integer.parseInt(oldVersionCodes[i]);

                    if (newCode == oldCode) {
                        continue;
                    }

                    return newCode > oldCode;
                }

                // When every shared part is equal, the longer name wins: "2.1.1" is newer than
                // "2.1", while "2.1" is not newer than "2.1.0".
                return newVersionCodes.length > oldVersionCodes.length;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static class CheckUpdateTask extends ContextTask {
        private EventBus bus;
        private boolean force;

        private CheckUpdateTask(Context context, EventBus bus, boolean force) {
            super(context);

            this.bus = bus;
            this.force = force;
        }

        @Override
        protected void doWork() {
            HttpRequest request = HttpRequest.create("https://config.example/api/configurations/music_android_version.json");
            GetVersionInfoResult versionInfo;
            if (cachedVersionInfo == null) {
                versionInfo = RequestDispatcher.fetch(request, GetVersionInfoResult.class);
            } else {
                versionInfo = cachedVersionInfo;
            }
            if (versionInfo == null) {
                if (bus != null) {
                    // 1032 marks the event as coming from this check; the same code is set on a
                    // successful result below.
                    bus.post(new RequestError(1032, null));
                }
            } else {
                versionStore.setLastCheckVersionTime(System.currentTimeMillis());
                cachedVersionInfo = versionInfo;
                cachedVersionInfo.serviceCode = 1032;
                if (isNewerVersion(context, cachedVersionInfo.getVersionInfo().versionCode, cachedVersionInfo.getVersionInfo().version)) {
                    // A non-forced check skips versions whose code is not above the stored ignored
                    // version code; a forced one always posts a newer version.
                    if (force || cachedVersionInfo.getVersionInfo().versionCode > versionStore.getIgnoreVersionCode()) {
                        if (bus != null) {
                            bus.post(cachedVersionInfo);
                        }
                    }
                } else {
                    // When nothing newer exists, only a forced check reports it, by posting
                    // Boolean false.
                    if (force && bus != null) {
                        bus.post(false);
                    }
                }
            }
            checking = false;
        }
    }
}
