/*
 * Base class for binder client proxies: a subclass builds a request with obtainParcel, which
 * writes the interface token first, then passes it to transact, which sends it and returns the
 * reply. transact recycles the request in every case, and on success the caller owns the reply and
 * must recycle it.
 */
package app.binder.util;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteBinderBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected final Parcel obtainParcel()
    {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final Parcel transact(Parcel data)
            throws RemoteException
    {
        Parcel result = Parcel.obtain();
        try {
            // Transaction code 1 with flags 0 is a blocking call that waits for the remote reply.
            binder.transact(1, data, result, 0);
            // readException rethrows any exception the remote side wrote into the reply before the
            // caller reads results.
            result.readException();
        } catch (RuntimeException | RemoteException e) {
            // On error the reply is recycled here because the caller never receives it.
            result.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return result;
    }

    protected RemoteBinderBase(IBinder binder, String descriptor)
    {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder()
    {
        return binder;
    }
}
