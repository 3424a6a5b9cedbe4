/*
 * Binder stub and proxy for the receive-message interface. The proxy writes the interface token
 * and arguments into a Parcel and sends them under codes 1 to 5. The stub's onTransact reads them
 * back in the same order and calls the abstract methods a subclass implements. asInterface returns
 * the local object when the binder lives in the same process, otherwise a proxy wrapping it. The
 * write order in each proxy method and the read order in the matching case must change together,
 * or every later field is read shifted.
 */
package sg.bigo.sdk.push;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that delivers received push messages and callback registrations across processes.
 * Every proxy call is one-way, so the sender neither waits nor gets a reply.
 */
public interface ReceiveMessageListener extends IInterface {
    /**
     * Transaction code 4.
     */
    void registerMessageCallback(int type, int subType) throws RemoteException;

    /**
     * Transaction code 5.
     */
    void unregisterMessageCallback(int type, int subType) throws RemoteException;

    /**
     * Transaction code 1; a null bundle or a null body arrives as null.
     */
    void onMessageReceived(long timestamp, int pushType, int type, int subType, long msgId, String content, Bundle bundle, byte[] body, String encodedContent, String encodedExtra) throws RemoteException;

    /**
     * Transaction code 2; a null array arrives as null.
     */
    void onMessagesReceived(long timestamp, int pushType, int type, int subType, long[] seqIds, String[] payloads, int authorType) throws RemoteException;

    /**
     * Transaction code 3.
     */
    void onReceiveFlag(long timestamp, int pushType, boolean finished) throws RemoteException;

    public static abstract class ReceiveMessageBinder extends Binder implements ReceiveMessageListener {
        public ReceiveMessageBinder() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it and calls skip parceling.
            attachInterface(this, "sg.bigo.sdk.push.IReceiveMessageListener");
        }

        public static ReceiveMessageListener asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("sg.bigo.sdk.push.IReceiveMessageListener");
            // In another process queryLocalInterface returns null, so calls go through a proxy
            // that marshals every argument.
            if (iin == null || !(iin instanceof ReceiveMessageListener)) {
                return new ReceiveMessageProxy(obj);
            }
            return (ReceiveMessageListener) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle bundle = null;
            switch (code) {
                case 1:
                    // Throws SecurityException if the incoming interface token differs from this
                    // descriptor, before any argument is read.
                    data.enforceInterface("sg.bigo.sdk.push.IReceiveMessageListener");
                    long timestamp = data.readLong();
                    int pushType = data.readInt();
                    int type = data.readInt();
                    int subType = data.readInt();
                    long msgId = data.readLong();
                    String content = data.readString();
                    // An int flag precedes the bundle: 1 means a bundle follows, and 0 means null,
                    // matching the proxy's write.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    // createByteArray returns null when the proxy wrote a null array.
                    byte[] body = data.createByteArray();
                    // Java evaluates arguments left to right, so encodedContent is read before encodedExtra,
                    // in the order they were written.
                    onMessageReceived(timestamp, pushType, type, subType, msgId, content, bundle, body, data.readString(), data.readString());
                    return true;
                case 2:
                    data.enforceInterface("sg.bigo.sdk.push.IReceiveMessageListener");
                    // Arguments are evaluated left to right, which matches the proxy's write
                    // order: long, three ints, long array, string array, int.
                    onMessagesReceived(data.readLong(), data.readInt(), data.readInt(), data.readInt(), data.createLongArray(), data.createStringArray(), data.readInt());
                    return true;
                case 3:
                    data.enforceInterface("sg.bigo.sdk.push.IReceiveMessageListener");
                    long flagTimestamp = data.readLong();
                    int flagPushType = data.readInt();
                    boolean finished = false;
                    // Booleans travel as ints, and any non-zero value reads as true.
                    if (data.readInt() != 0) {
                        finished = true;
                    }
                    onReceiveFlag(flagTimestamp, flagPushType, finished);
                    return true;
                case 4:
                    data.enforceInterface("sg.bigo.sdk.push.IReceiveMessageListener");
                    registerMessageCallback(data.readInt(), data.readInt());
                    return true;
                case 5:
                    data.enforceInterface("sg.bigo.sdk.push.IReceiveMessageListener");
                    unregisterMessageCallback(data.readInt(), data.readInt());
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    // Answers a descriptor query with the same string the proxy writes as its
                    // token.
                    reply.writeString("sg.bigo.sdk.push.IReceiveMessageListener");
                    return true;
                default:
                    // Other codes go to Binder's default handling, which returns false for codes
                    // it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class ReceiveMessageProxy implements ReceiveMessageListener {
            /**
             * Every call is sent to this binder, and asBinder hands it out so the proxy can be
             * passed on.
             */
            private IBinder remote;

            ReceiveMessageProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onMessageReceived(long timestamp, int pushType, int type, int subType, long msgId, String content, Bundle bundle, byte[] body, String encodedContent, String encodedExtra) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, even when transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("sg.bigo.sdk.push.IReceiveMessageListener");
                    _data.writeLong(timestamp);
                    _data.writeInt(pushType);
                    _data.writeInt(type);
                    _data.writeInt(subType);
                    _data.writeLong(msgId);
                    _data.writeString(content);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(body);
                    _data.writeString(encodedContent);
                    _data.writeString(encodedExtra);
                    // No reply Parcel is passed because a one-way transaction returns without one;
                    // a RemoteException from transact still reaches the caller.
                    this.remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onMessagesReceived(long timestamp, int pushType, int type, int subType, long[] seqIds, String[] payloads, int authorType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("sg.bigo.sdk.push.IReceiveMessageListener");
                    _data.writeLong(timestamp);
                    _data.writeInt(pushType);
                    _data.writeInt(type);
                    _data.writeInt(subType);
                    // A null array is written as length -1 and read back as null by
                    // createLongArray.
                    _data.writeLongArray(seqIds);
                    _data.writeStringArray(payloads);
                    _data.writeInt(authorType);
                    this.remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onReceiveFlag(long timestamp, int pushType, boolean finished) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("sg.bigo.sdk.push.IReceiveMessageListener");
                    _data.writeLong(timestamp);
                    _data.writeInt(pushType);
                    // Written as 1 or 0 for the non-zero check in case 3.
                    _data.writeInt(finished ? 1 : 0);
                    this.remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerMessageCallback(int type, int subType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("sg.bigo.sdk.push.IReceiveMessageListener");
                    _data.writeInt(type);
                    _data.writeInt(subType);
                    // Codes 4 and 5 must match the register and unregister cases in onTransact;
                    // swapping them would turn a register into an unregister.
                    this.remote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregisterMessageCallback(int type, int subType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("sg.bigo.sdk.push.IReceiveMessageListener");
                    _data.writeInt(type);
                    _data.writeInt(subType);
                    // Code 5 is the unregister case on the receiving side.
                    this.remote.transact(5, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
