/*
 * Parses a push message's JSON body into public fields and pulls a sequence id out of the nested
 * reserved JSON. parse returns null instead of throwing and logs the failure, so callers must
 * check for null.
 */
package sg.bigo.sdk.push;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPayload {
    public String extra;
    public String msg;
    public String reserved;
    public String sound;
    public String title;
    public int pushId;
    public int pushType;

    public static PushPayload parse(String json) {
        // Null or empty input returns null without logging.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        PushPayload payload = new PushPayload();
        // All seven keys are required. A missing key or an unconvertible value makes getString or
        // getInt throw JSONException, so the whole parse fails and returns null.
        try {
            JSONObject object = new JSONObject(json);
            payload.pushId = object.getInt("key_push_id");
            payload.title = object.getString("key_title");
            payload.msg = object.getString("key_msg");
            payload.sound = object.getString("key_sound");
            payload.extra = object.getString("key_extra");
            payload.reserved = object.getString("key_reserved");
            payload.pushType = object.getInt("key_push_type");
            return payload;
        } catch (Exception e) {
            PushSdk.logError("bigo-push", "Exception:" + e + "\njson:" + json);
            return null;
        }
    }

    @Override
    public String toString() {
        return "PushPayload{pushId=" + this.pushId + ", title='" + this.title + '\'' + ", msg='" + this.msg + '\'' + ", sound='" + this.sound + '\'' + ", extra='" + this.extra + '\'' + ", reserved='" + this.reserved + '\'' + ", pushType=" + this.pushType + '}';
    }

    public long getSeqId() {
        if (TextUtils.isEmpty(this.reserved)) {
            return 0L;
        }
        try {
            // reserved holds its own JSON. optString yields "" when seqid is missing, which
            // Long.valueOf rejects. So {"seqid":"42"} or {"seqid":42} gives 42, while {} or
            // non-JSON text gives 0.
            return Long.valueOf(new JSONObject(this.reserved).optString("seqid")).longValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return 0L;
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
            return 0L;
        }
    }
}
