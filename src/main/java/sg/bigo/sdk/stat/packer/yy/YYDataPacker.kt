/*
 * Turns stat events into byte arrays with ProtoUtils.pack, using each event's uri. packCommonEvent
 * first merges the fields from EventFillHelper into the log_extra of each child event, then packs
 * the whole common event. packEvent packs a single event as it is. Both return an empty array
 * instead of throwing when packing gives null, gives an empty buffer or raises an exception, which
 * is logged.
 */
package sg.bigo.sdk.stat.packer.yy

import android.content.Context
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.Event
import sg.bigo.sdk.stat.event.EventFillHelper
import sg.bigo.sdk.stat.event.common.CommonEvent
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.packer.DataPacker
import sg.bigo.svcapi.proto.ProtoUtils

class YYDataPacker : DataPacker {

    override fun getType(): String = "YY"
    override fun packCommonEvent(
        context: Context,
        config: Config,
        session: Session,
        event: CommonEvent,
        extra: Map<String, String>
    ): ByteArray {
        // The child events are changed in place before packing, so the packed bytes carry the
        // filled extras; a null events list skips this step.
        event.events?.forEach { ev ->
            ev.log_extra.putAll(EventFillHelper.getEventExtra(ev.uri(), ev.event_id, config, session, true))
        }
        return try {
            StatLog.verbose { "${getType()} DataPacker Start pack event: $event" }
            ProtoUtils.pack(event.uri(), event)?.let {
                // A zero limit means nothing was written, so an empty array is returned in place
                // of the buffer's backing array.
                if (it.limit() != 0) it.array() else ByteArray(0)
            } ?: ByteArray(0)
        } catch (e: Exception) {
            StatLog.error("PackCommonEventError", e)
            ByteArray(0)
        }
    }

    override fun packEvent(event: Event): ByteArray {
        return try {
            ProtoUtils.pack(event.uri(), event)?.let {
                if (it.limit() != 0) it.array() else ByteArray(0)
            } ?: ByteArray(0)
        } catch (e: Exception) {
            StatLog.error("PackEventError", e)
            ByteArray(0)
        }
    }

    override fun toString(): String = "YYDataPacker"
}
