/*
 * A stage 0 unit that sets up configuration by loading the SDK config store for the current
 * account and then the app's settings loader.
 */
package sg.bigo.stalar.init.unit

import sg.bigo.config.SdkConfig
import sg.bigo.stalar.accountIdAsLong
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.component.config.SettingsLoader

class ConfigUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {

    override fun getStage(): Int {
        return 0
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun runInit() {
        // Each unit here takes a start time and logs the elapsed milliseconds once its steps
        // finish.
        val start = System.currentTimeMillis()
        logDebug("ConfigUnit start init")

        // The local AB store (sg.bigo.config) reads its files by the signed-in uid, 0 when none.
        SdkConfig.init(appInfo.application, accountIdAsLong.toInt())
        // Runs after SdkConfig.init within this method.
        SettingsLoader.init(appInfo.application)

        logDebug("ConfigUnit init finish:${System.currentTimeMillis() - start}")
    }
}
