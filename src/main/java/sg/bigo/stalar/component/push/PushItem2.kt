/*
 * Parses a raw push payload string into the fields that drive a notification, filling them all
 * during construction. load unwraps the payload with PushPayload.parse, then reads the reserved
 * JSON, then the event_info JSON nested inside it. When a stage fails, parsing stops there and the
 * remaining fields keep their defaults. isValid decides whether the parsed data is usable, and
 * toRecord packs the tracking fields into a Reserved.
 */
package sg.bigo.stalar.component.push

import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject
import sg.bigo.sdk.push.PushPayload
import sg.bigo.stalar.accountId
import sg.bigo.stalar.bridge2.Reserved
import sg.bigo.stalar.util.SLog

class PushItem2(payload: String?) {

    companion object {
    }

    var minVersion: Int = 0
        private set
    var maxVersion: Int = 0
        private set

    var contentId: Int = 0
        private set
    /**
     * Takes the current accountId when the object is built; parseEventInfo replaces it only with a
     * non-empty uid from event_info.
     */
    var uid: String = accountId
        private set

    var seqId: String = ""
        private set

    var taskId: String = ""
        private set

    var title: String = ""
        private set

    var message: String = ""
        private set

    var deeplink: String = "stalarshopping://home"
        private set

    var imageUrl: String = ""
        private set

    var sound: String = ""
        private set

    var passThrough: String = ""
        private set

    var showTitle: Boolean = true
        private set

    // 0 marks a payload without a push id
    var pushId: Int = 0
        private set

    init {
        load(payload)
    }

    private fun load(payload: String?) {
        if (payload == null) {
            return
        }
        // An unparseable payload leaves pushId at 0, so isValid() is false.
        val pushPayload = PushPayload.parse(payload) ?: return
        pushId = pushPayload.pushId
        title = pushPayload.title
        message = pushPayload.msg
        sound = pushPayload.sound

        // An extra that is null or "" falls back to the home deeplink, the same as the field's
        // initial value.
        deeplink = if (pushPayload.extra.isNullOrEmpty()) {
            "stalarshopping://home"
        } else {
            pushPayload.extra
        }
        try {
            // A reserved string that is not JSON throws here, so seqId stays "" and isValid()
            // returns false.
            val reservedJson = JSONObject(pushPayload.reserved)
            seqId = reservedJson.optString("seqid")
            imageUrl = reservedJson.optString("image_url")
            val eventInfo = reservedJson.optString("event_info")
            parseEventInfo(eventInfo)
        } catch (ignore: JSONException) {
            SLog.assertLog("bigo-push", "Push payload json is not valid.")
        }
    }

    /**
     * Returns the version as a positive Int, else 0: "12" gives 12, while "-3", "0", "abc" and ""
     * all give 0.
     */
    private fun parseVersion(version: String?): Int {
        if (version.isNullOrBlank()) {
            return 0
        }
        return try {
            val ret = Integer.valueOf(version).toInt()
            if (ret > 0) {
                ret
            } else {
                0
            }
        } catch (ignore: Exception) {
            0
        }
    }

    private fun parseEventInfo(eventInfo: String?) {
        // optString returns "" for a missing event_info key, and JSONObject("") throws, so that
        // case ends in the catch with every event field at its default.
        if (eventInfo == null) {
            return
        }
        try {
            val eventJson = JSONObject(eventInfo)
            taskId = eventJson.optString("task_id")
            contentId = eventJson.optInt("content_id", 0)
            passThrough = eventJson.optString("pass_through")
            // Only the exact string "0" hides the title; a missing key yields "" and keeps
            // showTitle true.
            showTitle = eventJson.optString("show_title") != "0"

            minVersion = parseVersion(eventJson.optString("min_version"))
            maxVersion = parseVersion(eventJson.optString("max_version"))

            var uidTemp = eventJson.optString("uid")
            if (TextUtils.isEmpty(uidTemp)) {
                uidTemp = accountId
            }
            uid = uidTemp
        } catch (ignore: JSONException) {
            SLog.assertLog("bigo-push", "Push event info json is not valid.")
        }
    }

    /**
     * Title, image and deeplink are not required; a zero pushId or a blank message, uid or seqId
     * makes the item invalid.
     */
    fun isValid(): Boolean {
        return pushId != 0
                && !message.isBlank()
                && !uid.isBlank()
                && !seqId.isBlank()
    }

    fun toRecord(): Reserved {
        // contentId is widened to Long, and two of the slots receive empty strings instead of
        // fields.
        return Reserved(uid, seqId, contentId.toLong(), "", taskId, "", imageUrl, passThrough)
    }
}
