package com.google.android.gms.a;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.gd;

/**
 * The descriptor string here, in a_3.a and in b_2 must be identical, or the local lookup fails and
 * every call goes through a proxy.
 */
public interface IObjectWrapper extends IInterface {
    public static class a_3 extends gd implements IObjectWrapper {
        public a_3() {
            attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
        }

        // Returns the local implementation when the binder lives in this process, otherwise a remote proxy.
        public static IObjectWrapper a(IBinder binder) {
            // A null binder gives a null wrapper, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return queryLocalInterface instanceof IObjectWrapper ? (IObjectWrapper) queryLocalInterface : new b_2(binder);
        }
    }
}
