// Stand-in for a Play services internal (com.google.android.gms.internal.gd, not served): the base
// of a local Binder stub, which is its own interface.
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class gd extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
