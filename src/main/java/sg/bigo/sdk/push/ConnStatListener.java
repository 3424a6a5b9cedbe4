/*
 * Binder IPC interface with one call, onConnStatChanged(int), that carries a connection state
 * value across processes. ConnStatListenerStub is the receiving side: it registers itself under
 * the descriptor string, and onTransact decodes the call and dispatches to onConnStatChanged.
 * asInterface returns the stub itself when the binder lives in the caller's process. Otherwise it
 * wraps the binder in ConnStatListenerProxy, which writes the int into a Parcel and blocks until
 * the remote side replies.
 */
package sg.bigo.sdk.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ConnStatListener extends IInterface {

    public abstract class ConnStatListenerStub extends Binder implements ConnStatListener {

        private static final String DESCRIPTION = "sg.bigo.sdk.push.ILinkdConnStatListener";

        public ConnStatListenerStub() {
            // Registering under DESCRIPTION makes queryLocalInterface on this binder return this
            // object, so asInterface skips the proxy in the same process.
            this.attachInterface(this, DESCRIPTION);
        }

        public static ConnStatListener asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process binder yields the stub here; a remote binder yields null and falls
            // through to a new proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTION);
            if (((iin != null) && (iin instanceof ConnStatListener))) {
                return ((ConnStatListener) iin);
            }
            return new ConnStatListenerProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION asks which interface a binder implements; the
                    // descriptor string is the answer.
                    reply.writeString(DESCRIPTION);
                    return true;
                }
                // Literal 1 equals TRANSACTION_onConnStatChanged because FIRST_CALL_TRANSACTION is
                // 1, so changing either one requires changing the other.
                case 1: {
                    // Checks the token the proxy wrote with writeInterfaceToken, and throws
                    // SecurityException if it is missing or different.
                    data.enforceInterface(DESCRIPTION);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onConnStatChanged(_arg0);
                    // Marks success so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes go to Binder's default handling, which returns false for them.
            return super.onTransact(code, data, reply, flags);
        }

        private static class ConnStatListenerProxy implements ConnStatListener {
            private android.os.IBinder remote;

            ConnStatListenerProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onConnStatChanged(int stat) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token must come before the int, because the stub reads them in that
                    // order.
                    _data.writeInterfaceToken(DESCRIPTION);
                    _data.writeInt(stat);
                    // Flags 0 makes the call synchronous, so this blocks until the remote
                    // onTransact returns.
                    remote.transact(TRANSACTION_onConnStatChanged, _data, _reply, 0);
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onConnStatChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void onConnStatChanged(int stat) throws android.os.RemoteException;
}
