package sg.bigo.sdk.antisdk.bio.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.sdk.antisdk.util.FloatFormatter;

/**
 * Gyroscope sample holding a timestamp and three float axes. It serialises to JSON with keys t, x,
 * y and z, to a comma-separated string with the axes formatted, and to a Parcel. In the Parcel,
 * the base class fields are followed by x, y and z, and the Parcel constructor reads them back in
 * that order. Any new field therefore has to be written and read at matching positions.
 */
public class GyroscopeEventModel extends EventModel {
    /**
     * Stored as passed by the caller, without conversion or range checks.
     */
    public float x, y, z;

    public GyroscopeEventModel(long timestamp, float x, float y, float z) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Same key layout as the accelerometer model, so readers can parse both the same way.
        json.put("t", timestamp);
        json.put("x", x);
        json.put("y", y);
        json.put("z", z);
        return json;
    }

    @NonNull @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        // Floats go through FloatFormatter.format here, while toJSON writes them unformatted.
        sb.append(timestamp)
            .append(",")
            .append(FloatFormatter.format(x))
            .append(",")
            .append(FloatFormatter.format(y))
            .append(",")
            .append(FloatFormatter.format(z));
        // Produces timestamp,x,y,z with each axis in FloatFormatter's format.
        return sb.toString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Base fields first; the Parcel constructor calls super(in) before reading the three
        // floats.
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.z);
    }

    protected GyroscopeEventModel(Parcel in) {
        super(in);
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.z = in.readFloat();
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Parcelable factory; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<GyroscopeEventModel> CREATOR = new Parcelable.Creator<GyroscopeEventModel>() {
        @Override public GyroscopeEventModel createFromParcel(Parcel source) {
            return new GyroscopeEventModel(source);
        }

        @Override public GyroscopeEventModel[] newArray(int size) {
            return new GyroscopeEventModel[size];
        }
    };
}
