/*
 * Builds the extra key-value fields attached to an event: a session sequence number, a background
 * flag and the hdid_v2 value. The sequence is real only for a null id, an id in the built-in set,
 * or an id in the config's list. Every other id gets 0.
 */
package sg.bigo.sdk.stat.event

import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config

internal object EventFillHelper {
    private const val HDID_V2 = "hdid_v2"
    /**
     * Fixed event ids that always receive a real session_seq; the set is filled once in init.
     */
    private val sSessionSeqEventIds = HashSet<String>()

    init {
        sSessionSeqEventIds.add("010106001")
        sSessionSeqEventIds.add("050101045")
        sSessionSeqEventIds.add("010101001")
        sSessionSeqEventIds.add("010105002")
        sSessionSeqEventIds.add("050101030")
        sSessionSeqEventIds.add("011701001")
        sSessionSeqEventIds.add("050101019")
        sSessionSeqEventIds.add("0501041")
        sSessionSeqEventIds.add("010103001")
        sSessionSeqEventIds.add("010107001")
    }

    /**
     * @param eventId 埋点id
     * @param config  全局配置类
     * @return true:具备session_seq值，false:默认session_seq为0
     */
    private fun checkNeedSession(eventId: String?, config: Config): Boolean {
        // A null id counts as needing a sequence.
        if (eventId == null) {
            return true
        }
        if (sSessionSeqEventIds.contains(eventId)) {
            return true
        }
        // Falls back to the config's list, and a null list means no sequence.
        val sessionSeqEventIds = config.sessionSeqEventIds
        return sessionSeqEventIds?.contains(eventId) ?: false
    }

    fun getEventExtra(
        eventType: Int,
        eventId: String?,
        config: Config,
        session: Session,
        increment: Boolean
    ): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        // With increment true, the session counter for this event type is advanced before it is
        // read; otherwise the current value is read unchanged.
        map["session_seq"] =
            (
                if (checkNeedSession(
                        eventId,
                        config
                    )
                ) {if (increment) session.incAndGetEventSeq(eventType) else session.getEventSeq(
                    eventType
                )} else 0
                ).toString()
        // "1" when not running in the UI process, else "0".
        map["__bg__"] = if (!config.isUIProcess) "1" else "0"
        map[HDID_V2] = config.infoProvider.hdidV2 ?: ""
        return map
    }
}
