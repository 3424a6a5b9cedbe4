/*
 * Activity lifecycle event holding a timestamp, an activity name and a type; the class constants
 * give resume as 0 and pause as 1. It serialises to short-key JSON, to a comma-separated string
 * and to a Parcel, whose write and read orders must match field for field.
 */
package sg.bigo.sdk.antisdk.bio.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEventModel extends EventModel {
    public String name;
    /**
     * Not checked against the two constants, so any int passes through all three forms unchanged.
     */
    public int type;

    public static final int ACTIVITY_EVENT_TYPE_RESUME = 0;
    public static final int ACTIVITY_EVENT_TYPE_PAUSE = 1;

    public ActivityEventModel(long timestamp, String name, int type) {
        this.timestamp = timestamp;
        this.name = name;
        this.type = type;
    }

    @Override public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("t", timestamp);
        // With a null name, JSONObject.put removes the key, so n is absent from the output.
        json.put("n", name);
        json.put("ty", type);
        return json;
    }

    @NonNull @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: timestamp 1700, name MainActivity and type 1 give 1700,MainActivity,1; a null
        // name prints as null.
        sb.append(timestamp).append(",").append(name).append(",").append(type);
        return sb.toString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // After the base fields, name is written and then type, the order the Parcel constructor
        // reads them.
        dest.writeString(this.name);
        dest.writeInt(this.type);
    }

    protected ActivityEventModel(Parcel in) {
        super(in);
        this.name = in.readString();
        this.type = in.readInt();
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ActivityEventModel> CREATOR = new Parcelable.Creator<ActivityEventModel>() {
        @Override public ActivityEventModel createFromParcel(Parcel source) {
            return new ActivityEventModel(source);
        }

        @Override public ActivityEventModel[] newArray(int size) {
            return new ActivityEventModel[size];
        }
    };
}
