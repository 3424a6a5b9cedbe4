package sg.bigo.liboverwall;

/**
 * Binder interface that toggles stats and adds or removes INetChan listeners.
 */
public interface NetChanManager extends android.os.IInterface {

    void setEnabled(boolean enabled) throws android.os.RemoteException;

    void registerListener(sg.bigo.liboverwall.INetChan listener) throws android.os.RemoteException;

    void unregisterListener(sg.bigo.liboverwall.INetChan listener) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements sg.bigo.liboverwall.NetChanManager {
        public Stub() {
            // Callers must use this same descriptor string, or enforceInterface rejects the call.
            this.attachInterface(this, "sg.bigo.liboverwall.INetChanManager");
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Codes 1, 2 and 3 must match the caller's codes for setEnabled, registerListener and
            // unregisterListener. Unknown codes go to Binder.onTransact.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("sg.bigo.liboverwall.INetChanManager");
                    return true;
                }
                case 1: {
                    data.enforceInterface("sg.bigo.liboverwall.INetChanManager");
                    boolean _arg0;
                    // The boolean arrives as an int; any nonzero value means true.
                    _arg0 = (0 != data.readInt());
                    this.setEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("sg.bigo.liboverwall.INetChanManager");
                    sg.bigo.liboverwall.INetChan _arg0;
                    _arg0 = sg.bigo.liboverwall.INetChan.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("sg.bigo.liboverwall.INetChanManager");
                    sg.bigo.liboverwall.INetChan _arg0;
                    _arg0 = sg.bigo.liboverwall.INetChan.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

}
