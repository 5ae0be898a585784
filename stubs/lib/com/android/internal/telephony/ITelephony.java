// Compile-time stand-in for the hidden platform ITelephony (android-all 15 lacks endCall); the platform's class is used at run time.
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.RemoteException;

public interface ITelephony {
    boolean endCall() throws RemoteException;

    abstract class Stub implements ITelephony {
        public static ITelephony asInterface(IBinder binder) {
            throw new UnsupportedOperationException("compile-time stand-in");
        }
    }
}
