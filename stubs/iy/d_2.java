/*
 * Stand-in for the obfuscated AIDL interface of the push SDK's scene service. b_2 is the Binder
 * stub the service extends: onTransact dispatches each call. b_2.a_2 is the proxy a caller uses
 * on a binder it got from bindService.
 */
package iy;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface d_2 extends IInterface {
    void L4(Bundle bundle, c_2 callback) throws RemoteException;

    void X3(int type, String message) throws RemoteException;

    void Z3() throws RemoteException;

    int t3() throws RemoteException;

    void v4(int pid) throws RemoteException;

    abstract class b_2 extends Binder implements d_2 {
        static final String DESCRIPTOR = "iy.d_2";
        static final int TRANSACTION_L4 = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_X3 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_Z3 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_t3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_v4 = IBinder.FIRST_CALL_TRANSACTION + 4;

        public b_2() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code < TRANSACTION_L4 || code > TRANSACTION_v4) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_L4:
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    L4(bundle, c_2.b_2.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_X3:
                    int type = data.readInt();
                    X3(type, data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_Z3:
                    Z3();
                    reply.writeNoException();
                    break;
                case TRANSACTION_t3:
                    int result = t3();
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                default:
                    v4(data.readInt());
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        /** The caller's side: each call is written to a Parcel and sent through transact. */
        public static class a_2 implements d_2 {
            private final IBinder remote;

            public a_2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void L4(Bundle bundle, c_2 callback) throws RemoteException {
                Parcel data = start();
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_L4, data).recycle();
            }

            @Override
            public void X3(int type, String message) throws RemoteException {
                Parcel data = start();
                data.writeInt(type);
                data.writeString(message);
                call(TRANSACTION_X3, data).recycle();
            }

            @Override
            public void Z3() throws RemoteException {
                call(TRANSACTION_Z3, start()).recycle();
            }

            @Override
            public int t3() throws RemoteException {
                Parcel reply = call(TRANSACTION_t3, start());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void v4(int pid) throws RemoteException {
                Parcel data = start();
                data.writeInt(pid);
                call(TRANSACTION_v4, data).recycle();
            }
        }
    }
}
