/*
 * Binder IPC contract that reports an upload outcome across processes: a result code with a list
 * of ClientToken, or an error code alone. Stub decodes transaction 1 into onResult and 2 into
 * onError, and Proxy2 encodes the same fields in the same order. Every proxy call is one-way, so
 * the sender gets no reply, sees no exception from the receiver and does not wait for it to
 * finish.
 */
package sg.bigo.sdk.push.token;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ITokenUploadCallback extends IInterface {
    public static final String DESCRIPTOR = "sg.bigo.sdk.push.token.ITokenUploadCallback";

    public static abstract class Stub extends Binder implements ITokenUploadCallback {

        public Stub() {
            attachInterface(this, ITokenUploadCallback.DESCRIPTOR);
        }

        public static ITokenUploadCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(ITokenUploadCallback.DESCRIPTOR);
            // A remote binder gives no local interface, so the caller gets a proxy instead of a
            // direct reference.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ITokenUploadCallback)) {
                return new Proxy2(iBinder);
            }
            return (ITokenUploadCallback) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(ITokenUploadCallback.DESCRIPTOR);
                    // Fields are read in the order the proxy wrote them, int first and then the
                    // typed list; swapping them would misread the parcel. No reply is written
                    // because the proxy sends this call one-way.
                    onResult(data.readInt(), data.createTypedArrayList(ClientToken.CREATOR));
                    return true;
                case 2:
                    data.enforceInterface(ITokenUploadCallback.DESCRIPTOR);
                    onError(data.readInt());
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(ITokenUploadCallback.DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy2 implements ITokenUploadCallback {
            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ITokenUploadCallback.DESCRIPTOR);
                    data.writeInt(errorCode);
                    // FLAG_ONEWAY with a null reply returns as soon as the data is queued; any
                    // exception on the receiving side stays there.
                    this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onResult(int resCode, List<ClientToken> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ITokenUploadCallback.DESCRIPTOR);
                    data.writeInt(resCode);
                    // writeTypedList also encodes a null list, which createTypedArrayList on the
                    // Stub side reads back as null.
                    data.writeTypedList(list);
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    void onError(int errorCode) throws RemoteException;

    void onResult(int resCode, List<ClientToken> list) throws RemoteException;
}
