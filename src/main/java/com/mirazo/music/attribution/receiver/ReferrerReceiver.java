/*
 * Handles the Play Store install-referrer broadcast. Any other receivers this same app declares
 * for that action are created by reflection and handed the same intent. Then the referrer extra is
 * saved and an attribution upload is queued. Only receivers whose package is this app's and whose
 * class is not this one are called, so the broadcast is not passed back into itself.
 */
package com.mirazo.music.attribution.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.mirazo.music.attribution.AttributionUploader;
import com.bravovio.AdConfig;
import com.bravovio.util.PrefStore;

import java.util.List;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }

        // Initialised before any forwarded receiver runs and before the referrer is saved.
        PrefStore.init(context);

        // Forward the referrer broadcast to the other receivers of this package
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent("com.android.vending.INSTALL_REFERRER"), 0);
        for (ResolveInfo info : receivers) {
            if (info.activityInfo.packageName.equals(context.getPackageName()) && !getClass().getName().equals(info.activityInfo.name)) {
                // Each receiver is built with its no-argument constructor; anything thrown while
                // creating or running it is swallowed, so the remaining receivers and the save
                // below still run.
                try {
                    ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
                } catch (Throwable t) {
                }
            }
        }

        Bundle bundle = intent.getExtras();
        // No extras bundle saves an empty string, while a bundle without a "referrer" key passes
        // null.
        AdConfig.saveReferrer(context, bundle != null ? bundle.getString("referrer") : "");
        AttributionUploader.upload(context);
    }
}
