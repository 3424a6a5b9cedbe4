/*
 * Row model for the push_messages table: one pushed message with its origin, type, sub type,
 * sequence number, two int timestamps, content and ack flag. It converts to ContentValues for
 * writes and is rebuilt from ContentValues or a Cursor for reads. Identity is defined by type, sub
 * type and seq to match the table's unique key, and PushDownstreamManager relies on this to detect
 * repeats. It also produces PackageInfo2 values and extracts a stat string from its payload.
 */
package sg.bigo.sdk.push.msg.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.sdk.push.PushPayload;
import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.message.PackageInfo2;

public class PushRecord {
    /**
     * Only the Cursor constructor sets this; records built any other way keep 0.
     */
    public long rowId;
    public final int origin;
    public final int type;
    public final int subType;
    public final int time;
    public final int receiveTime;
    public final long seq;
    public final String content;
    /**
     * Stored as 1 or 0, and read back from a Cursor as true only for 1.
     */
    public boolean ackStatus;

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        if (o instanceof PushRecord) {
            PushRecord r = (PushRecord) o;
            // Origin, times, content and rowId are ignored, so two records with a different origin
            // but the same type, sub type and seq count as equal.
            return r.type == type && r.subType == subType && r.seq == seq;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal records hash alike. Type 3, sub
        // type 0 and seq 42 hash the string 3-0-42.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return type + "-" + subType + "-" + seq;
    }

    public PackageInfo2 toFinishMessage() {
        // Uses the record's own origin. toFinishMessageWithType instead takes type and origin from
        // the caller and passes its arguments in a different order to another PackageInfo2
        // constructor.
        return new PackageInfo2(origin, receiveTime, seq);
    }

    public PackageInfo2 toFinishMessageWithType(int type, int origin) {
        return new PackageInfo2(seq, origin, type, receiveTime);
    }

    @Nullable
    public String getStat() {
        // Returns null for empty content, an unparseable payload, an empty reserved field, or
        // reserved text that is not valid JSON. Returns an empty string when the JSON has no stat
        // key.
        if (TextUtils.isEmpty(content)) return null;
        PushPayload data = PushPayload.parse(content);
        if (data == null || TextUtils.isEmpty(data.reserved)) return null;
        String stat = null;
        try {
            JSONObject reserved = new JSONObject(data.reserved);
            stat = reserved.optString("stat", "");
        } catch (JSONException e) {
            PushSdk.logInfo("bigo-push", "invalid reserved json! " + data.reserved);
        }
        return stat;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("origin", origin);
        values.put("type", type);
        values.put("sub_type", subType);
        values.put("seq", seq);
        values.put("content", content);
        values.put("time", time);
        values.put("receive_time", receiveTime);
        values.put("ack_status", ackStatus ? 1 : 0);
        return values;
    }

    public PushRecord(int origin, int type, int subType, long seq, int time, int receiveTime) {
        this(origin, type, subType, seq, time, receiveTime, "");
    }

    public PushRecord(int origin, int type, int subType, long seq, int time, int receiveTime, String content) {
        this.origin = origin;
        this. type = type;
        this.subType = subType;
        this.time = time;
        this.receiveTime = receiveTime;
        this.seq = seq;
        this.content = content;
        this.ackStatus = false;
    }

    /**
     * Missing keys fall back to origin -1, type -1, and 0 or empty for the rest, and ackStatus
     * stays false. A key that is present with a null value makes the unboxing throw
     * NullPointerException.
     */
    public PushRecord(ContentValues values) {
        if (values.containsKey("origin")) {
            this.origin = values.getAsInteger("origin");
        } else {
            this.origin = -1;
        }
        if (values.containsKey("type")) {
            this.type = values.getAsInteger("type");
        } else {
            this.type = -1;
        }
        if (values.containsKey("sub_type")) {
            this.subType = values.getAsInteger("sub_type");
        } else {
            this.subType = 0;
        }
        if (values.containsKey("seq")) {
            this.seq = values.getAsLong("seq");
        } else {
            this.seq = 0;
        }
        if (values.containsKey("content")) {
            this.content = values.getAsString("content");
        } else {
            this.content = "";
        }
        if (values.containsKey("time")) {
            this.time = values.getAsInteger("time");
        } else {
            this.time = 0;
        }
        if (values.containsKey("receive_time")) {
            this.receiveTime = values.getAsInteger("receive_time");
        } else {
            this.receiveTime = 0;
        }
        if (values.containsKey("ack_status")) {
            this.ackStatus = values.getAsBoolean("ack_status");
        }
    }

    public PushRecord(Cursor c) {
        // Expects the cursor to be positioned on a row that has every column. rowId comes from the
        // _id column.
        this.rowId = c.getLong(c.getColumnIndex("_id"));
        this.origin = c.getInt(c.getColumnIndex("origin"));
        this.type = c.getInt(c.getColumnIndex("type"));
        this.subType = c.getInt(c.getColumnIndex("sub_type"));
        this.seq = c.getLong(c.getColumnIndex("seq"));
        this.content = c.getString(c.getColumnIndex("content"));
        this.time = c.getInt(c.getColumnIndex("time"));
        this.receiveTime = c.getInt(c.getColumnIndex("receive_time"));
        this.ackStatus = c.getInt(c.getColumnIndex("ack_status")) == 1;
    }
}
