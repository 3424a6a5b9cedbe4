/*
 * Builds the daily-active-user report. The parent class fills its basic fields first, then this
 * adds a fixed background flag, SIM and device id values when they are available, and any
 * configured reserve entries. The uri comes from the caller rather than being fixed here.
 */
package sg.bigo.sdk.stat.event.basic.internal

import android.content.Context
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.basic.FullBasicEvent
import sg.bigo.sdk.stat.packer.DataPackHelper

/**
 * Daily Active User
 */
class DauEvent(private val uri: Int) : FullBasicEvent() {

    companion object {
        private const val IS_BACKGROUND = "isbackground"
    }

    /**
     * Empty SIM or id strings are skipped, as is a null or empty dauReserveMap, so those keys are
     * simply left out of the extras instead of being sent empty.
     */
    override fun fillExtraFields(context: Context, config: Config, session: Session, extraMap: Map<String, String>) {
        super.fillExtraFields(context, config, session, extraMap)
        addExtra(IS_BACKGROUND, "false")
        val simInfoJson = DataPackHelper.getSimInfoJson()
        if (simInfoJson.isNotEmpty()) {
            addExtra("SIMInfo", simInfoJson)
        }
        val androidId = DataPackHelper.getAndroidId(context)
        if (androidId.isNotEmpty()) {
            addExtra("androidId", androidId)
        }
        config.dauReserveMap?.takeIf { it.isNotEmpty() }?.let {
            addExtraMap(it)
        }
    }

    override fun uri() = uri

    override fun toString(): String {
        return "DauEvent(uri=$uri)Super=${super.toString()}"
    }
}
