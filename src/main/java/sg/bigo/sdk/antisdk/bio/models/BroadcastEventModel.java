/*
 * Broadcast event holding a timestamp, an action string and an info string. It is serialised as
 * JSON with keys t, a and i, as a comma-separated string, and through a Parcel. The Parcel
 * constructor reads action before info, the order writeToParcel writes them after the base fields.
 */
package sg.bigo.sdk.antisdk.bio.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastEventModel extends EventModel {
    public String action;
    public String info;

    public BroadcastEventModel(long timestamp, String action, String info) {
        this.timestamp = timestamp;
        this.action = action;
        this.info = info;
    }

    @Override public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("t", timestamp);
        json.put("a", action);
        // A null action or info leaves its key out, since JSONObject.put with a null value removes
        // the mapping.
        json.put("i", info);
        return json;
    }

    @NonNull @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: timestamp 5, action X and info Y give 5,X,Y; the fields are joined exactly as
        // stored.
        sb.append(timestamp).append(",").append(action).append(",").append(info);
        return sb.toString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Action first, then info, matching the reads in the Parcel constructor.
        dest.writeString(this.action);
        dest.writeString(this.info);
    }

    protected BroadcastEventModel(Parcel in) {
        super(in);
        this.action = in.readString();
        this.info = in.readString();
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BroadcastEventModel> CREATOR = new Parcelable.Creator<BroadcastEventModel>() {
        @Override public BroadcastEventModel createFromParcel(Parcel source) {
            return new BroadcastEventModel(source);
        }

        @Override public BroadcastEventModel[] newArray(int size) {
            return new BroadcastEventModel[size];
        }
    };
}
