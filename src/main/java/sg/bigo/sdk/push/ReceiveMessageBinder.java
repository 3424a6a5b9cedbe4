/*
 * Binder interface for delivering push messages and registering a receiver listener or
 * type/subType callbacks across processes. Only the receiving stub is defined here: onTransact
 * checks the interface token, unpacks each call's arguments in a fixed order and calls the
 * abstract methods. No case writes to the reply, so unlike ConnStatListener and PushBinder the
 * caller gets an empty reply parcel with no exception header. The switch uses the named
 * TRANSACTION_ constants, so codes follow those constants and not the order in which the methods
 * are declared.
 */
package sg.bigo.sdk.push;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 消息接收的IPC接口定义。
 */
public interface ReceiveMessageBinder extends IInterface {

    /**
     * Over IPC the ten values are read in declaration order. Only bundle has an explicit presence
     * flag; the strings and body use Parcel's own null encoding.
     */
    void onMessageReceived(long timestamp, int pushType, int type, int subType,
                           long msgId, String content, Bundle bundle, byte[] body, String encodedContent, String encodedExtra) throws RemoteException;

    /**
     * 注册消息接收监听器。
     */
    void registerReceiver(ReceiveMessageListener listener) throws RemoteException;

    /**
     * Callbacks are keyed by the type and subType pair, sent as two ints in that order.
     */
    void registerMessageCallback(int type, int subType) throws RemoteException;

    void unregisterMessageCallback(int type, int subType) throws RemoteException;

    abstract class ReceiveMessageBinderStub extends Binder implements ReceiveMessageBinder {

        private static final String DESCRIPTION = "sg.bigo.sdk.push.IReceiveMessageBinder";

        public ReceiveMessageBinderStub() {
            // Registering under DESCRIPTION makes queryLocalInterface on this binder return the
            // stub itself.
            this.attachInterface(this, DESCRIPTION);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTION);
                    return true;
                }
                case TRANSACTION_onMessageReceived: {
                    // Rejects a parcel whose interface token is not this descriptor, by throwing
                    // SecurityException.
                    data.enforceInterface(DESCRIPTION);
                    long _arg0;
                    _arg0 = data.readLong();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    long _arg4;
                    _arg4 = data.readLong();
                    String _arg5;
                    _arg5 = data.readString();
                    Bundle _arg6;
                    // Nonzero means a Bundle follows; 0 means the sender passed null.
                    if ((0 != data.readInt())) {
                        _arg6 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg6 = null;
                    }
                    byte[] _arg7;
                    // createByteArray gives null when the sender wrote a null array.
                    _arg7 = data.createByteArray();
                    String _arg8;
                    _arg8 = data.readString();
                    String _arg9;
                    _arg9 = data.readString();
                    this.onMessageReceived(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8, _arg9);
                    // Returns true without writeNoException, so the reply stays empty.
                    return true;
                }
                case TRANSACTION_registerReceiver: {
                    data.enforceInterface(DESCRIPTION);
                    ReceiveMessageListener _arg0;
                    // The listener is rebuilt from the strong binder by the asInterface of the
                    // ReceiveMessageBinder type nested in ReceiveMessageListener.
                    _arg0 = ReceiveMessageListener.ReceiveMessageBinder.asInterface(data.readStrongBinder());
                    this.registerReceiver(_arg0);
                    return true;
                }
                case TRANSACTION_registerMessageCallback: {
                    data.enforceInterface(DESCRIPTION);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.registerMessageCallback(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_unregisterMessageCallback: {
                    data.enforceInterface(DESCRIPTION);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.unregisterMessageCallback(_arg0, _arg1);
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which returns false for them.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Resulting codes: onMessageReceived 1, registerMessageCallback 2,
         * unregisterMessageCallback 3, registerReceiver 4, because FIRST_CALL_TRANSACTION is 1. A
         * sender must use these values and not the methods' declaration positions.
         */
        private static final int TRANSACTION_onMessageReceived = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static final int TRANSACTION_registerReceiver = (IBinder.FIRST_CALL_TRANSACTION + 3);
        private static final int TRANSACTION_registerMessageCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_unregisterMessageCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
