package com.google.android.gms.dynamic;

import android.os.IBinder;

import com.google.android.gms.internal.gc;

public final class ObjectWrapperProxy extends gc implements IObjectWrapper {
    /**
     * The constructor is package-private, so outside code obtains proxies through
     * IObjectWrapper.Stub.asInterface.
     */
    ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
