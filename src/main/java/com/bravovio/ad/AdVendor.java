/*
 * Base for vendor factories: createAd builds the view for a type and key, while AdManager calls
 * preload and canShow, whose defaults do nothing and allow every show.
 */
package com.bravovio.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

public abstract class AdVendor {
    public abstract AdVendorView createAd(int type, String key, Bundle args, Activity activity,
                                          ViewGroup container, AdListener listener);

    public void preload(Context context, int type, String key) {
    }

    public boolean canShow(Context context, int type, String key) {
        return true;
    }

}
