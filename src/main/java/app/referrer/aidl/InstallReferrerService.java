/*
 * Binder client interface for a remote install-referrer service identified by a fixed descriptor
 * string. asInterface turns an IBinder into an InstallReferrerService, returning the in-process
 * implementation when one is registered and otherwise wrapping the binder in Proxy2.
 * Proxy2.getInstallReferrer sends a Bundle through RemoteBinderBase's single-transaction path and
 * decodes the reply Bundle with the flag framing from ParcelUtils.
 */
package app.referrer.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.util.BinderStubBase;
import app.binder.util.ParcelUtils;
import app.binder.util.RemoteBinderBase;

public interface InstallReferrerService extends IInterface
{
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends BinderStubBase implements InstallReferrerService
    {
        public Stub()
        {
            // The descriptor has to match the one Proxy2 writes as its interface token and the one
            // asInterface queries, otherwise the local lookup and the remote token check disagree.
            super("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
        }

        public static InstallReferrerService asInterface(IBinder iBinder)
        {
            // A null binder yields null rather than a proxy.
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns an interface only when the binder lives in this process,
            // which lets calls skip parceling.
            IInterface localIInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if ((localIInterface instanceof InstallReferrerService))
            {
                return (InstallReferrerService)localIInterface;
            }
            return new Proxy2(iBinder);
        }

        public static class Proxy2 extends RemoteBinderBase implements InstallReferrerService
        {
            Proxy2(IBinder iBinder)
            {
                super(iBinder, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel data = obtainParcel();
                // The request Bundle follows the interface token, prefixed by the presence flag.
                ParcelUtils.writeParcelable(data, bundle);
                Parcel reply = transact(data);
                // A reply flag of 0 gives a null Bundle to the caller.
                Bundle ret = ParcelUtils.readParcelable(reply, Bundle.CREATOR);
                // transact hands ownership of the reply to this method, so it is recycled once the
                // Bundle has been read.
                reply.recycle();

                return ret;
            }
        }
    }
}
