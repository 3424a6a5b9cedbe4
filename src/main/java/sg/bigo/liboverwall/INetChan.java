/*
 * Defines a Binder interface with two calls, reset and getStat, together with the stub and proxy
 * pair that carries them between processes. A caller turns an IBinder into an INetChan with
 * asInterface: an object in the same process is returned as it is, and any other binder is wrapped
 * in a Proxy2. The proxy sends each call as a transaction with the interface token, using code 1
 * for reset and code 2 for getStat. On the receiving side, onTransact checks the token, runs the
 * local method and writes the reply. The getStat reply is an int flag, followed by the entity when
 * the entity is non-null.
 */
package sg.bigo.liboverwall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetChan extends android.os.IInterface {
    void reset() throws RemoteException;
    INetChanStatEntity getStat() throws RemoteException;

    abstract class Stub extends Binder implements INetChan {
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on it returns the
            // object itself and asInterface skips the proxy in-process.
            attachInterface(this, "sg.bigo.liboverwall.INetChan");
        }

        private static class Proxy2 implements INetChan {
            /**
             * Fallback consulted by both proxy methods when a transaction reports that the remote
             * side did not handle it.
             */
            public static INetChan sDefaultImpl;
            private IBinder mRemote;

            Proxy2(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public INetChanStatEntity getStat() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                INetChanStatEntity result;
                try {
                    data.writeInterfaceToken("sg.bigo.liboverwall.INetChan");
                    // transact returns false when the remote did not handle the code; the call
                    // then goes to the default implementation if one is set.
                    if(!this.mRemote.transact(2, data, reply, 0)) {
                        if(Stub.getDefaultImpl() != null) {
                            result = Stub.getDefaultImpl().getStat();
                            return result;
                        }
                    }

                    // Rethrows an exception the remote side reported in the reply; this must come
                    // before reading the payload because the stub writes the status first.
                    reply.readException();
                    // Reads the flag written by onTransact: 0 means the remote getStat returned
                    // null, and any other value means an entity follows.
                    if(reply.readInt() != 0) {
                        result = sg.bigo.liboverwall.INetChanStatEntity.CREATOR.createFromParcel(reply);
                    }
                    else {
                        result = null;
                    }
                }
                finally {
                    // Both parcels go back to the pool on every path, including the delegated and
                    // the exceptional ones.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("sg.bigo.liboverwall.INetChan");
                    if(!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().reset();
                        return;
                    }

                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static INetChan getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        public static INetChan asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            }

            IInterface localInterface = binder.queryLocalInterface("sg.bigo.liboverwall.INetChan");
            // The instanceof check covers a local object registered under this descriptor that
            // does not implement INetChan; such a binder is wrapped in a proxy instead.
            if(localInterface != null && localInterface instanceof INetChan) {
                return ((INetChan)localInterface);
            }

            return new Proxy2(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch(code) {
                case 1: {
                    // Rejects a parcel whose interface token does not match by throwing a
                    // SecurityException, before the local method runs.
                    data.enforceInterface("sg.bigo.liboverwall.INetChan");
                    this.reset();
                    reply.writeNoException();
                    return handled;
                }
                case 2: {
                    data.enforceInterface("sg.bigo.liboverwall.INetChan");
                    INetChanStatEntity stat = this.getStat();
                    reply.writeNoException();
                    if(stat != null) {
                        reply.writeInt(1);
                        stat.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }

                    return handled;
                }
                // Answers a descriptor query by writing the interface name into the reply.
                case 1598968902: {
                    reply.writeString("sg.bigo.liboverwall.INetChan");
                    return handled;
                }
            }

            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
