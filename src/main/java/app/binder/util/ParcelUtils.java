/*
 * Frames an optional Parcelable with a leading int flag, so the writer and the reader agree on how
 * to mark an absent object.
 */
package app.binder.util;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelUtils
{
    static {
        ParcelUtils.class.getClassLoader();
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator)
    {
        int present = parcel.readInt();
        // A zero flag means no object follows, so only the flag itself is consumed from the
        // parcel.
        if (present == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    public static void writeParcelable(Parcel parcel, Parcelable parcelable)
    {
        parcel.writeInt(1);
        // Flags 0 asks for plain serialization, not the return-value variant.
        parcelable.writeToParcel(parcel, 0);
    }

    private ParcelUtils() {}
}
