/*
 * Binder IPC interface to a push connection service. It lets a client ask whether the service is
 * connected, register or unregister ConnStatListener binders, upload ClientToken lists for a uid
 * with an ITokenUploadCallback, and install an IIntCallback for a uid. PushBinderStub is the
 * serving side: onTransact reads each call's arguments from the Parcel in exactly the order
 * PushBinderProxy writes them, then calls the abstract methods. asInterface returns the stub
 * itself within the same process and a proxy otherwise. The literal cases 1 to 5 in onTransact
 * equal the TRANSACTION_ constants FIRST_CALL_TRANSACTION+0 to +4. The constants, the switch and
 * the proxy writes must therefore change together.
 */
package sg.bigo.sdk.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import sg.bigo.sdk.push.token.ClientToken;
import sg.bigo.sdk.push.token.IIntCallback;
import sg.bigo.sdk.push.token.ITokenUploadCallback;

/**
 * Push IPC interface.
 */
public interface PushBinder extends IInterface {

    /**
     * Over IPC the answer travels as an int, 1 for true and 0 for false, after the exception
     * header.
     */
    boolean isConnected() throws RemoteException;

    /**
     * The listener crosses as a strong binder. The receiving side rebuilds it with
     * ConnStatListenerStub.asInterface and can call back through it.
     */
    void registerConnStatListener(ConnStatListener listener) throws RemoteException;

    void unregisterConnStatListener(ConnStatListener listener) throws RemoteException;

    /**
     * uid may be null; it is sent behind a 0/1 presence flag. clientTokens arrives as a new list
     * built with ClientToken.CREATOR, and a null list arrives as null.
     */
    void updateTokens(UidWrapper uid, int selectType, int clientVersion, int brand, List<ClientToken> clientTokens, ITokenUploadCallback callback) throws RemoteException;

    void setTokenCallback(UidWrapper uid, IIntCallback callback) throws RemoteException;

    abstract class PushBinderStub extends Binder implements PushBinder {

        private static final String DESCRIPTION = "sg.bigo.sdk.push.IPushBinder";

        public PushBinderStub() {
            // Registering under DESCRIPTION lets queryLocalInterface find this object, so
            // asInterface returns it directly in the same process.
            this.attachInterface(this, DESCRIPTION);
        }

        public static PushBinder asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Null here means the binder belongs to another process, so it gets wrapped in a
            // proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTION);
            if (((iin != null) && (iin instanceof PushBinder))) {
                return ((PushBinder) iin);
            }
            return new PushBinderProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers descriptor queries with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTION);
                    return true;
                }
                // isConnected takes no arguments. The reply holds the no-exception header and then
                // 1 or 0, which the proxy reads in that order.
                case 1: {
                    data.enforceInterface(DESCRIPTION);
                    boolean _result = this.isConnected();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTION);
                    ConnStatListener _arg0;
                    // A null strong binder is passed through as a null listener.
                    _arg0 = ConnStatListener.ConnStatListenerStub.asInterface(data.readStrongBinder());
                    this.registerConnStatListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTION);
                    ConnStatListener _arg0;
                    // For a listener in another process, each call builds a new
                    // ConnStatListenerProxy, and that class does not override equals. The same
                    // listener therefore gives unequal objects on register and unregister, and its
                    // asBinder() value is what identifies it.
                    _arg0 = ConnStatListener.ConnStatListenerStub.asInterface(data.readStrongBinder());
                    this.unregisterConnStatListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTION);
                    UidWrapper _arg0;
                    // The presence flag: 0 means the uid was null, and anything else means
                    // UidWrapper fields follow, read by CREATOR in their written order.
                    if ((0 != data.readInt())) {
                        _arg0 = UidWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1;
                    // _arg1, _arg2 and _arg3 are selectType, clientVersion and brand, in the order
                    // the proxy writes them.
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    java.util.List<ClientToken> _arg4;
                    // Reads the count and then each element through ClientToken.CREATOR; a count
                    // of -1 gives null.
                    _arg4 = data.createTypedArrayList(ClientToken.CREATOR);
                    ITokenUploadCallback _arg5;
                    // The upload callback comes back as an interface built from the binder, so the
                    // implementation can report results to the caller's process.
                    _arg5 = ITokenUploadCallback.Stub.asInterface(data.readStrongBinder());
                    this.updateTokens(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTION);
                    UidWrapper _arg0;
                    // Same presence-flag decoding as updateTokens.
                    if ((0 != data.readInt())) {
                        _arg0 = UidWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    IIntCallback _arg1;
                    _arg1 = IIntCallback.Stub.asInterface(data.readStrongBinder());
                    this.setTokenCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling, which returns false for
            // them.
            return super.onTransact(code, data, reply, flags);
        }

        private static class PushBinderProxy implements PushBinder {
            private android.os.IBinder remote;

            PushBinderProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isConnected() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean rs;
                try {
                    data.writeInterfaceToken(DESCRIPTION);
                    remote.transact(TRANSACTION_isConnected, data, reply, 0);
                    reply.readException();
                    // readException runs before reading the result, so a remote failure surfaces
                    // as an exception rather than as a false value.
                    rs = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return rs;
            }

            @Override
            public void registerConnStatListener(ConnStatListener listener)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTION);
                    // A null listener is sent as a null binder, which the stub turns back into
                    // null.
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    remote.transact(TRANSACTION_registerConnStatListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterConnStatListener(ConnStatListener listener) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTION);
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    remote.transact(TRANSACTION_unregisterConnStatListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateTokens(UidWrapper uid, int selectType, int clientVersion, int brand,
                                     List<ClientToken> clientTokens, ITokenUploadCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTION);
                    // Writes 1 followed by the wrapper's fields, or only 0 for null, to match the
                    // stub's presence check.
                    if (uid != null) {
                        data.writeInt(1);
                        uid.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // These three ints must keep this order, because the stub reads them as _arg1
                    // to _arg3.
                    data.writeInt(selectType);
                    data.writeInt(clientVersion);
                    data.writeInt(brand);
                    // writeTypedList writes the count, or -1 for null, and then each element's own
                    // parcel form.
                    data.writeTypedList(clientTokens);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // A synchronous call: it blocks until the service's updateTokens returns, not
                    // until the upload finishes. Completion comes through the callback.
                    remote.transact(TRANSACTION_updateTokens, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTokenCallback(UidWrapper uid, IIntCallback callback) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTION);
                    if (uid != null) {
                        data.writeInt(1);
                        uid.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Unlike the uid, the callback needs no presence flag, because a null binder
                    // is encoded directly.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_setTokenCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * These five codes, 1 to 5, must match the literal cases in onTransact.
         */
        static final int TRANSACTION_isConnected = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * - 1. 注册连接状态监听器
         */
        static final int TRANSACTION_registerConnStatListener = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * - 1. 反注册连接状态监听器
         */
        static final int TRANSACTION_unregisterConnStatListener = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * - 1. 更新token
         */
        static final int TRANSACTION_updateTokens = (IBinder.FIRST_CALL_TRANSACTION + 3);
        /**
         * Used for the fifth case, which is read as uid and then an IIntCallback binder.
         */
        static final int TRANSACTION_setTokenCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }
}
