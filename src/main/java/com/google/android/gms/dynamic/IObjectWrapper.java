package com.google.android.gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.gd;

/**
 * The descriptor string here, in Stub.asInterface and in ObjectWrapperProxy must be identical, or
 * the local lookup fails and every call goes through a proxy.
 */
public interface IObjectWrapper extends IInterface {
    public static class Stub extends gd implements IObjectWrapper {
        public Stub() {
            attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
        }

        // Returns the local implementation when the binder lives in this process, otherwise a remote proxy.
        public static IObjectWrapper asInterface(IBinder binder) {
            // A null binder gives a null wrapper, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return queryLocalInterface instanceof IObjectWrapper ? (IObjectWrapper) queryLocalInterface : new ObjectWrapperProxy(binder);
        }
    }
}
