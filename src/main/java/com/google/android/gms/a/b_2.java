package com.google.android.gms.a;

import android.os.IBinder;

import com.google.android.gms.internal.gc;

public final class b_2 extends gc implements IObjectWrapper {
    /**
     * The constructor is package-private, so outside code obtains proxies through
     * IObjectWrapper.a_3.a.
     */
    b_2(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
