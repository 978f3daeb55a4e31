/*
 * Writes the referrer string into a private shared-preferences file; apply commits it in memory
 * and writes to disk asynchronously.
 */
package com.bravovio.tcclick;

import android.content.Context;

public class ReferrerStore {

    static void saveReferrer(Context context, String referrer) {
        context.getSharedPreferences("tcclick.preferences", Context.MODE_PRIVATE).edit()
                .putString("pref_referrer", referrer).apply();
    }
}
