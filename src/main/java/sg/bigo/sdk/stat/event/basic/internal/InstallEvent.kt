/*
 * Reports an install event. After the parent fills its basic extras, this adds one install type
 * key chosen by the caller's alreadyInstalled flag.
 */
package sg.bigo.sdk.stat.event.basic.internal

import android.content.Context
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.basic.FullBasicEvent

class InstallEvent(private val uri: Int, private val alreadyInstalled: Boolean) : FullBasicEvent() {

    companion object {
        private const val INSTALL_TYPE = "installtype"
        private const val TYPE_INSTALL = "install"
        private const val TYPE_UPDATE = "update"
    }

    override fun uri() = uri

    override fun fillExtraFields(context: Context, config: Config, session: Session, extraMap: Map<String, String>) {
        super.fillExtraFields(context, config, session, extraMap)
        // A true flag gives "update" and a false one gives "install". Exactly one of the two
        // values is always written.
        addExtra(INSTALL_TYPE, if (alreadyInstalled) TYPE_UPDATE else TYPE_INSTALL)
    }

    override fun toString(): String {
        return "InstallEvent(uri=$uri, alreadyInstalled=$alreadyInstalled)Super=${super.toString()}"
    }
}
