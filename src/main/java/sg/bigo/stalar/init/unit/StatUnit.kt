/*
 * A stage 1 unit that initializes StatManager and then sends the startup impression report, timing
 * both steps together.
 */
package sg.bigo.stalar.init.unit

import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.statistics.StatManager
import sg.bigo.stalar.report.ImpressionReportOnStartup

class StatUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {

    override fun getStage(): Int {
        return 1
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun runInit() {
        val start = System.currentTimeMillis()
        logDebug("StatUnit start init")

        StatManager.init()
        // Called only after StatManager.init has returned in this method.
        ImpressionReportOnStartup.report()

        logDebug("StatUnit init finish:${System.currentTimeMillis() - start}")
    }
}
