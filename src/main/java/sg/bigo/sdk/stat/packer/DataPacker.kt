package sg.bigo.sdk.stat.packer

import android.content.Context
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.Event
import sg.bigo.sdk.stat.event.common.CommonEvent

/**
 * Turns events into the bytes that are cached and sent; getType() names the wire format and is
 * stored with every cache row.
 */
interface DataPacker {
    fun getType(): String

    fun packCommonEvent(context: Context, config: Config, session: Session, event: CommonEvent, extra: Map<String, String>): ByteArray

    fun packEvent(event: Event): ByteArray
}
