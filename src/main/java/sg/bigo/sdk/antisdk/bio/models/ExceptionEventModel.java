/*
 * Exception event carrying a message and a timestamp, serialised as JSON with keys t and m and
 * carried through a Parcel. It has no toString override of its own.
 */
package sg.bigo.sdk.antisdk.bio.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionEventModel extends EventModel {

    public String msg;

    /**
     * Takes the message first and the timestamp second, the reverse of the sibling models'
     * constructors.
     */
    public ExceptionEventModel(String msg, long timestamp) {
        this.timestamp = timestamp;
        this.msg = msg;
    }

    @Override public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("t", timestamp);
        json.put("m", msg);
        return json;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields and read back at the same position by the Parcel
        // constructor.
        dest.writeString(this.msg);
    }

    protected ExceptionEventModel(Parcel in) {
        super(in);
        this.msg = in.readString();
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ExceptionEventModel> CREATOR = new Parcelable.Creator<ExceptionEventModel>() {
        @Override public ExceptionEventModel createFromParcel(Parcel source) {
            return new ExceptionEventModel(source);
        }

        @Override public ExceptionEventModel[] newArray(int size) {
            return new ExceptionEventModel[size];
        }
    };
}
