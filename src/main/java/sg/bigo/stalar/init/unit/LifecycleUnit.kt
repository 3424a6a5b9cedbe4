/*
 * A stage 0, priority 1 unit that starts AppLifecycleManager with the Application and logs the
 * time taken.
 */
package sg.bigo.stalar.init.unit

import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.lifecycle.AppLifecycleManager

class LifecycleUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {

    override fun getStage(): Int {
        return 0
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun runInit() {
        val start = System.currentTimeMillis()
        logDebug("LifecycleUnit start init")

        AppLifecycleManager.init(appInfo.application)

        logDebug("LifecycleUnit init finish:${System.currentTimeMillis() - start}")
    }
}
