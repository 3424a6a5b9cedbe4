/*
 * A stage 0 unit that loads the default overwall config, creates AntibanStat with the AppContext
 * context, then initializes HostReplace's configuration.
 */
package sg.bigo.stalar.init.unit

import sg.bigo.common.AppContext
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.http.HostReplace
import sg.bigo.stalar.antiban.AntibanStat
import sg.bigo.stalar.antiban.AppOverwallConfig

class OverwallUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {

    override fun getStage(): Int {
        return 0
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun runInit() {
        val start = System.currentTimeMillis()
        logDebug("OverwallUnit start init")

        AppOverwallConfig.initDefault()
        // The AntibanStat instance is not kept; only the effects of its constructor remain.
        AntibanStat(AppContext.getContext())

        HostReplace.initConfig()

        logDebug("OverwallUnit init finish:${System.currentTimeMillis() - start}")
    }
}
