package sg.bigo.sdk.antisdk.bio.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the collected events: the time it happened, its JSON form and its Parcel form.
 * Written from its subclasses: the class was missing. The timestamp is the first value in a
 * Parcel; each subclass writes its own fields after it.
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
