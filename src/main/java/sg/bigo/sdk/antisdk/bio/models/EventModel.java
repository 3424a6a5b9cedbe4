package sg.bigo.sdk.antisdk.bio.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the event models: the timestamp, written first to a Parcel by every model.
 */
public abstract class EventModel implements Parcelable {

    public long timestamp;

    protected EventModel() {
    }

    protected EventModel(Parcel in) {
        this.timestamp = in.readLong();
    }

    public abstract JSONObject toJSON() throws JSONException;

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
    }
}
