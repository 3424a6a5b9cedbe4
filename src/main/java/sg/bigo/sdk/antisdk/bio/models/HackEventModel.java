package sg.bigo.sdk.antisdk.bio.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detection event holding a timestamp and an int hack ID. The class lists four IDs: 1 for Java
 * debug, 2 for native debug, 3 for inject and 4 for cert. It serialises to JSON with keys t and
 * id, to a comma-separated string and to a Parcel where the ID follows the base fields.
 */
public class HackEventModel extends EventModel {
    /**
     * hackId is stored as given, without being checked against these four values.
     */
    public static int HACK_ID_JAVA_DEBUG = 1;
    public static int HACK_ID_NATIVE_DEBUG = 2;
    public static int HACK_ID_INJECT = 3;
    public static int HACK_ID_CERT = 4;

    public int hackId;

    public HackEventModel(long timestamp, int hackId) {
        this.timestamp = timestamp;
        this.hackId = hackId;
    }

    @Override public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("t", timestamp);
        // The ID goes under the key id, next to t.
        json.put("id", hackId);
        return json;
    }

    @NonNull @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: timestamp 42 with HACK_ID_INJECT gives 42,3.
        sb.append(timestamp).append(",").append(hackId);
        return sb.toString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // One int after the base fields, read back by readInt in the Parcel constructor.
        dest.writeInt(this.hackId);
    }

    protected HackEventModel(Parcel in) {
        super(in);
        this.hackId = in.readInt();
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HackEventModel> CREATOR = new Parcelable.Creator<HackEventModel>() {
        @Override public HackEventModel createFromParcel(Parcel source) {
            return new HackEventModel(source);
        }

        @Override public HackEventModel[] newArray(int size) {
            return new HackEventModel[size];
        }
    };
}
