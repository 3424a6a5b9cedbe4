/*
 * Builds InnerEvent objects from a JSON parameter string and groups them by the app version code
 * stamped into them. buildEvent writes the version code into event_info under a fixed key.
 * groupByVersion later removes that key to choose each event's group, so both must use the same
 * key. mapToJson and jsonToMap convert between flat string maps and JSON text, and both log a
 * warning and return null on failure.
 */
package sg.bigo.sdk.stat.event.common

import android.content.Context
import org.json.JSONObject
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.packer.DataPackHelper
import sg.bigo.sdk.stat.util.AbFlags

object InnerEventHelper {

    fun buildEvent(
            context: Context,
            config: Config,
            session: Session,
            eventId: String,
            eventsJson: String,
            extra: HashMap<String, String>
    ): InnerEvent? {
        // Unparseable JSON makes jsonToMap return null, so this block is skipped and buildEvent
        // returns null.
        jsonToMap(eventsJson)?.also {
            it["bb423e061e09d0b0"] = DataPackHelper.getVersionCode(context).toString()
            InnerEvent().apply {
                event_id = eventId
                fillNecessaryFields(context, config)
                addEventInfoMap(it)

                if (AbFlags.isEnabled()) {
                    // With AB flags on, the extra entries are merged over the flags map, so a
                    // shared key takes extra's value, and the merged map goes to log_extra.
                    val flags = AbFlags.getFlags() as MutableMap<String, String>
                    if (extra.isNotEmpty()) {
                        flags.putAll(extra)
                    }
                    fillExtraFields(context, config, session, flags)
                } else {
                    fillExtraFields(context, config, session, extra)
                }
                // A non-local return out of buildEvent from inside the inline apply.
                return this
            }
        }

        return null
    }

    /**
     * 把同一个版本的事件分到同一组
     *
     * 返回的 Map 的 Key 是 build version, Value 是本版本事件列表
     */
    fun groupByVersion(events: List<InnerEvent>): HashMap<String, ArrayList<InnerEvent>> {
        val evMap = HashMap<String, ArrayList<InnerEvent>>()
        if (events.isEmpty()) {
            return evMap
        }
        for (ev in events) {
            // remove both reads the version and strips its key from each event; an event without
            // the key is grouped under "1".
            val version = ev.event_info.remove("bb423e061e09d0b0") ?: "1"
            val list = evMap[version] ?: ArrayList<InnerEvent>().also {
                evMap[version] = it
            }
            list.add(ev)
        }

        return evMap
    }

    fun mapToJson(map: Map<String, String>): String? {
        return try {
            JSONObject(map).toString()
        } catch (e: Exception) {
            StatLog.warn { "Map to Json error:$e, map: $map" }
            null
        }
    }

    fun jsonToMap(json: String): HashMap<String, String>? {
        try {
            val map = HashMap<String, String>()
            val jsonObject = JSONObject(json)
            val keys: Iterator<String> = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // optString turns each value into a string and falls back to "NULL".
                val value = jsonObject.optString(key, "NULL")
                map[key] = value
            }
            return map
        } catch (e: Exception) {
            StatLog.warn { "Json to Map error: $e, json: $json" }
        }
        return null
    }
}
