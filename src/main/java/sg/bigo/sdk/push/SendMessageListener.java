/*
 * Binder interface with a single call, sendUpstream, plus a stub that unmarshals transaction code
 * 1 and a proxy that marshals it. asInterface returns the local implementation in-process and
 * wraps other binders in the proxy. SendMessageBinderInterface uses asInterface when a listener is
 * registered across processes.
 */
package sg.bigo.sdk.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SendMessageListener extends IInterface {
    void sendUpstream(int pushType, int type, int subType, long msgId, String content, int encodeType, String extra) throws RemoteException;

    /**
     * Binder interface that hands one upstream message to the UI process. The proxy sends one-way, so
     * the caller of sendUpstream never learns whether the receiver handled it.
     */
    public static abstract class SendMessageListenerBinder extends Binder implements SendMessageListener {
        public SendMessageListenerBinder() {
            attachInterface(this, "sg.bigo.sdk.push.ISendMessageListener");
        }

        public static SendMessageListener asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder yields null rather than a proxy.
                return null;
            }
            // A same-process binder returns the object itself, so sendUpstream runs as a plain
            // call with no parceling.
            IInterface iin = obj.queryLocalInterface("sg.bigo.sdk.push.ISendMessageListener");
            if (iin == null || !(iin instanceof SendMessageListener)) {
                return new SendMessageListenerProxy(obj);
            }
            return (SendMessageListener) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Parcels without this interface token are rejected with a SecurityException
                    // before any field is read.
                    data.enforceInterface("sg.bigo.sdk.push.ISendMessageListener");
                    // Read order is push type, type, sub type, message id, content, encode type,
                    // extra.
                    sendUpstream(data.readInt(), data.readInt(), data.readInt(), data.readLong(), data.readString(), data.readInt(), data.readString());
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    // Answers a descriptor query with the string the proxy writes as its token.
                    reply.writeString("sg.bigo.sdk.push.ISendMessageListener");
                    return true;
                default:
                    // Unknown codes fall back to Binder's default handling, which returns false
                    // for them.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Marshals sendUpstream. The field order here is the contract with onTransact above.
         */
        private static class SendMessageListenerProxy implements SendMessageListener {
            private IBinder remote;

            SendMessageListenerProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void sendUpstream(int pushType, int type, int subType, long msgId, String content, int encodeType, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("sg.bigo.sdk.push.ISendMessageListener");
                    _data.writeInt(pushType);
                    _data.writeInt(type);
                    _data.writeInt(subType);
                    _data.writeLong(msgId);
                    _data.writeString(content);
                    _data.writeInt(encodeType);
                    _data.writeString(extra);
                    // The reply is null because the call is one-way; only transport failures
                    // surface, as RemoteException.
                    this.remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool on both success and
                    // failure.
                    _data.recycle();
                }
            }
        }
    }
}
