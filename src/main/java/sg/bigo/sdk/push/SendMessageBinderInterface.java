/*
 * Binder stub for the send side. Code 1 unmarshals an upstream acknowledgement and code 2 a
 * listener to register, and each is passed to abstract methods a subclass implements. Senders must
 * write fields in the order onTransact reads them.
 */
package sg.bigo.sdk.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SendMessageBinderInterface extends IInterface {
    void registerListener(SendMessageListener sendMessageListener) throws RemoteException;

    void ackUpstream(boolean isSuccess, int errorCode, long time, int pushType, int type, int subType, long msgId, boolean isLocal) throws RemoteException;

    public static abstract class SendMessageBinder extends Binder implements SendMessageBinderInterface {
        public SendMessageBinder() {
            attachInterface(this, "sg.bigo.sdk.push.ISendMessageBinder");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("sg.bigo.sdk.push.ISendMessageBinder");
                    // Fields are read left to right: success flag as int, error code, time, push
                    // type, type, sub type, message id, then the local flag as int.
                    ackUpstream(data.readInt() != 0, data.readInt(), data.readLong(), data.readInt(), data.readInt(), data.readInt(), data.readLong(), data.readInt() != 0);
                    return true;
                case 2:
                    data.enforceInterface("sg.bigo.sdk.push.ISendMessageBinder");
                    // The incoming binder is wrapped by SendMessageListenerBinder.asInterface,
                    // giving a local object in-process or a proxy otherwise; a null binder gives a
                    // null listener.
                    registerListener(SendMessageListener.SendMessageListenerBinder.asInterface(data.readStrongBinder()));
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("sg.bigo.sdk.push.ISendMessageBinder");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
