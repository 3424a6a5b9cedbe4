package sg.bigo.sdk.stat.event

import android.content.Context
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.common.CommonEvent
import sg.bigo.sdk.stat.packer.DataPacker

class EventCreator(private val config: Config, private val session: Session) {

    /**
     * Common events also need the context, config, session and extra info. The result is the
     * packer's result.
     */
    fun packCommonEvent(
        context: Context,
        packer: DataPacker,
        commonEvent: CommonEvent,
        mExtraInfoMap: Map<String, String>
    ): ByteArray {
        return packer.packCommonEvent(
            context, config, session, commonEvent, mExtraInfoMap
        )
    }

    /**
     * Plain events are packed as they are, with no session or config applied.
     */
    fun packEvent(packer: DataPacker, event: Event): ByteArray {
        return packer.packEvent(event)
    }
}
