/*
 * Reports a registration event. The caller's type string is added under registertype once the
 * parent's basic extras are filled.
 */
package sg.bigo.sdk.stat.event.basic.internal

import android.content.Context
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.basic.FullBasicEvent

class RegisterEvent(private val uri: Int, private val type: String) : FullBasicEvent() {
    companion object {
        private const val REGISTER_TYPE = "registertype"
    }

    override fun fillExtraFields(context: Context, config: Config, session: Session, extraMap: Map<String, String>) {
        super.fillExtraFields(context, config, session, extraMap)
        // Added after the super call and taken as given, with no check for empty text.
        addExtra(REGISTER_TYPE, type)
    }

    override fun uri() = uri

    override fun toString(): String {
        return "RegisterEvent(uri=$uri, type='$type')Super=${super.toString()}"
    }
}
