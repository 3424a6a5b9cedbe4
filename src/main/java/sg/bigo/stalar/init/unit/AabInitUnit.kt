/*
 * Starts the split-install runtime as an init unit and logs how long that takes. It also installs
 * split compatibility on any context passed to onCreateContext, after the base hook runs.
 */
package sg.bigo.stalar.init.unit

import android.content.Context
import app.splitinstall.SplitRuntime
import app.splitinstall.loader.SplitCompatInstaller
import sg.bigo.stalar.app.AppInfo

class AabInitUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {

    override fun getStage(): Int {
        return 0
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun runInit() {
        val start = System.currentTimeMillis()
        debug("AABUnit start init")
        SplitRuntime.init(appInfo.application, false, EmptyMapCallback(), AabLogger)
        // Logs elapsed milliseconds, so a start of 1200 and an end of 1245 logs 45.
        debug("AABUnit init finish:" + (System.currentTimeMillis() - start))
    }

    override fun onCreateContext(context: Context?) {
        super.onCreateContext(context)
        SplitCompatInstaller.installSplitCompat(context)
    }
}
