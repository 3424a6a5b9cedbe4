/*
 * A stage 0, priority 1 unit whose only step is MtkHookProtector.protect(), with no timing or
 * logging.
 */
package sg.bigo.stalar.init.unit

import sg.bigo.mtkhook.MtkHookProtector
import sg.bigo.stalar.app.AppInfo

class MtkHookUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {
    override fun getPriority() = 1

    override fun getStage() = 0

    override fun runInit() {
        MtkHookProtector.protect()
    }

}
