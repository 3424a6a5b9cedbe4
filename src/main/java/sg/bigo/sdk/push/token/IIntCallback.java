/*
 * Binder IPC contract for delivering a single int back across processes, either as a success value
 * or as an error code. Stub is the receiving side: onTransact checks the interface token, reads
 * the int, then dispatches transaction 1 to onSuccess and 2 to onError. Proxy2 is the sending
 * side: it writes the same token and int, calls transact synchronously and rethrows any exception
 * the remote side wrote into the reply. asInterface picks between the two, so a caller in the same
 * process talks to the Stub directly without parceling.
 */
package sg.bigo.sdk.push.token;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIntCallback extends IInterface {
    public static final String DESCRIPTOR = "sg.bigo.sdk.push.token.IIntCallback";

    public static abstract class Stub extends Binder implements IIntCallback {

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface finds
            // it when the binder lives in the same process.
            attachInterface(this, IIntCallback.DESCRIPTOR);
        }

        public static IIntCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IIntCallback.DESCRIPTOR);
            // A binder from another process gives no local interface, so it is wrapped in a proxy
            // that parcels each call.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IIntCallback)) {
                return new Proxy2(iBinder);
            }
            return (IIntCallback) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface rejects a parcel whose token differs from DESCRIPTOR, so
                    // codes 1 and 2 run only for callers that wrote this interface's token.
                    data.enforceInterface(IIntCallback.DESCRIPTOR);
                    onSuccess(data.readInt());
                    // Writes the empty exception header that the proxy's readException consumes;
                    // if onSuccess throws, this line is skipped.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(IIntCallback.DESCRIPTOR);
                    onError(data.readInt());
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(IIntCallback.DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy2 implements IIntCallback {
            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSuccess(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IIntCallback.DESCRIPTOR);
                    data.writeInt(value);
                    // Flags 0 makes the call block until the remote onTransact returns, unlike the
                    // one-way calls in ITokenUploadCallback.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from the shared pool and go back in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IIntCallback.DESCRIPTOR);
                    data.writeInt(errorCode);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onSuccess(int value) throws RemoteException;

    void onError(int errorCode) throws RemoteException;
}
