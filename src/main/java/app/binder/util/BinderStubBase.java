package app.binder.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The local side of a hand-written Binder interface (RemoteBinderBase is the remote side).
 * It registers itself under
 * the descriptor, so queryLocalInterface finds it in the same process.
 */
public abstract class BinderStubBase extends Binder implements IInterface {
    protected BinderStubBase(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
