package sg.bigo.sdk.antisdk.bio.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.sdk.antisdk.util.FloatFormatter;

/**
 * Magnetic sensor sample holding a timestamp and three float components named rx, ry and rz. It
 * serialises to JSON, to a comma-separated string with formatted floats, and to a Parcel. Unlike
 * the accelerometer and gyroscope models, the JSON keys here are rx, ry and rz rather than x, y
 * and z. In the Parcel the three floats follow the base fields, and they are read back in the same
 * order.
 */
public class MagneticEventModel extends EventModel {

    /**
     * Stored as the caller passes them, with no conversion or range check.
     */
    public float rx, ry, rz;

    public MagneticEventModel(long timestamp, float rx, float ry, float rz) {
        this.timestamp = timestamp;
        this.rx = rx;
        this.ry = ry;
        this.rz = rz;
    }

    @Override public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("t", timestamp);
        // The keys repeat the field names, so a reader must look for rx, ry and rz instead of the
        // x, y, z used by the other sensor models.
        json.put("rx", rx);
        json.put("ry", ry);
        json.put("rz", rz);
        return json;
    }

    @NonNull @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        // Floats go through FloatFormatter.format here, while toJSON writes them unformatted.
        sb.append(this.timestamp)
            .append(",")
            .append(FloatFormatter.format(this.rx))
            .append(",")
            .append(FloatFormatter.format(this.ry))
            .append(",")
            .append(FloatFormatter.format(this.rz));
        // Produces timestamp,rx,ry,rz with each component in FloatFormatter's format.
        return sb.toString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then rx, ry and rz, which the Parcel constructor reads in the same
        // order.
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.rx);
        dest.writeFloat(this.ry);
        dest.writeFloat(this.rz);
    }

    protected MagneticEventModel(Parcel in) {
        super(in);
        this.rx = in.readFloat();
        this.ry = in.readFloat();
        this.rz = in.readFloat();
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Parcelable factory; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MagneticEventModel> CREATOR = new Parcelable.Creator<MagneticEventModel>() {
        @Override public MagneticEventModel createFromParcel(Parcel source) {
            return new MagneticEventModel(source);
        }

        @Override public MagneticEventModel[] newArray(int size) {
            return new MagneticEventModel[size];
        }
    };
}
