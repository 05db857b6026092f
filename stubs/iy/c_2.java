/*
 * Stand-in for the obfuscated AIDL callback of the push SDK's scene service: y() carries a query
 * reply. b_2 is the Binder stub that implementations extend; a remote caller gets a proxy.
 */
package iy;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface c_2 extends IInterface {
    void y(int messageId, Bundle result) throws RemoteException;

    abstract class b_2 extends Binder implements c_2 {
        static final String DESCRIPTOR = "iy.c_2";
        static final int TRANSACTION_y = IBinder.FIRST_CALL_TRANSACTION;

        public b_2() {
            attachInterface(this, DESCRIPTOR);
        }

        public static c_2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof c_2 ? (c_2) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code != TRANSACTION_y) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int messageId = data.readInt();
            Bundle result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            y(messageId, result);
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements c_2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void y(int messageId, Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(messageId);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_y, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
