/*
 * A stage 0, priority 1 unit that runs FrescoInitializer.initialize() and logs how long it took.
 * FlutterUnit's CacheStore later reads Fresco's image pipeline caches.
 */
package sg.bigo.stalar.init.unit

import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.component.fresco.FrescoInitializer

class FrescoUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {

    override fun runInit() {
        val start = System.currentTimeMillis()
        logDebug("FrescoUnit start init")

        FrescoInitializer.initialize()

        logDebug("FrescoUnit init finish:${System.currentTimeMillis() - start}")
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun getStage(): Int {
        return 0
    }
}
