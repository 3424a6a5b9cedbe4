/*
 * Reports a login event. After the parent fills its basic extras, the caller's type string is
 * stored under the logintype key, and uri() returns the value given at construction.
 */
package sg.bigo.sdk.stat.event.basic.internal

import android.content.Context
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.basic.FullBasicEvent

class LoginEvent(private val uri: Int,private val type: String) : FullBasicEvent() {

    companion object {
        private const val LOGIN_TYPE = "logintype"
    }

    override fun uri(): Int {
        return uri
    }

    override fun fillExtraFields(context: Context, config: Config, session: Session, extraMap: Map<String, String>) {
        super.fillExtraFields(context, config, session, extraMap)
        // The type is added as given, with no check for empty text.
        addExtra(LOGIN_TYPE, type)
    }

    override fun toString(): String {
        return "LoginEvent(uri=$uri, type='$type')Super=${super.toString()}"
    }
}
