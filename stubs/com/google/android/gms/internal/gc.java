// Stand-in for a Play services internal (com.google.android.gms.internal.gc, not served): the base
// of a remote proxy, holding the IBinder.
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;

public class gc implements IInterface {
    private final IBinder remote;

    protected gc(IBinder remote, String descriptor) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
