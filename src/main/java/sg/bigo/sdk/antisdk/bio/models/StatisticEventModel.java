/*
 * Timing statistic event holding a timestamp, a statistic ID and a long cost time; the class lists
 * three IDs, STAT_ID_PRE_SCAN (1), STAT_ID_SCAN_ENV (2) and STAT_ID_SCAN_ENV_SHORTLY (3). It
 * serialises to JSON with keys t, sid and ct, to a comma-separated string, and to a Parcel. In the
 * Parcel, statId is written as an int and costTime as a long, and they are read back in that
 * order.
 */
package sg.bigo.sdk.antisdk.bio.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticEventModel extends EventModel {
    public static int STAT_ID_PRE_SCAN = 1;
    public static int STAT_ID_SCAN_ENV = 2;
    public static int STAT_ID_SCAN_ENV_SHORTLY = 3;

    /**
     * Stored as given, without being checked against the three listed IDs.
     */
    public int statId;
    /**
     * Kept as a long in every form: the JSON value, the string and the Parcel's
     * writeLong/readLong.
     */
    public long costTime;

    public StatisticEventModel(long timestamp, int statId, long costTime) {
        this.timestamp = timestamp;
        this.statId = statId;
        this.costTime = costTime;
    }

    @Override public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("t", timestamp);
        json.put("sid", statId);
        json.put("ct", costTime);
        return json;
    }

    @NonNull @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: timestamp 9, STAT_ID_SCAN_ENV and cost 120 give 9,2,120.
        sb.append(timestamp).append(",").append(statId).append(",").append(costTime);
        return sb.toString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // An int followed by a long; the Parcel constructor must call readInt before readLong, or
        // both values are read from the wrong bytes.
        dest.writeInt(this.statId);
        dest.writeLong(this.costTime);
    }

    protected StatisticEventModel(Parcel in) {
        super(in);
        this.statId = in.readInt();
        this.costTime = in.readLong();
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StatisticEventModel> CREATOR = new Parcelable.Creator<StatisticEventModel>() {
        @Override public StatisticEventModel createFromParcel(Parcel source) {
            return new StatisticEventModel(source);
        }

        @Override public StatisticEventModel[] newArray(int size) {
            return new StatisticEventModel[size];
        }
    };
}
