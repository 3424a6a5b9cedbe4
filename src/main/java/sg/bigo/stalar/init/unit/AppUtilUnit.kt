/*
 * Hands the application and its build flags to shared context holders. The flags are set from the
 * base context in onCreateContext, and the Application is handed on in runInit. The other units in
 * this package read their context back through AppContext.getContext().
 */
package sg.bigo.stalar.init.unit

import android.content.Context
import sg.bigo.bigohttp.util.AppContext as HttpContextHolder
import sg.bigo.common.AppContext
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.StartupModes
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.util.PhoneStateMonitor

/**
 * Stage 1, priority 1 unit; AppContext gets its base context and flags in onCreateContext, and the
 * Application in runInit.
 */
class AppUtilUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {

    override fun getStage(): Int {
        return 1
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun onCreateContext(base: Context?) {
        AppContext.setBaseContext(base)
        // Enabled only in a release build with the device debug switch off; debug is its exact
        // negation, so a release build with debugEnabled true gets enabled false and debug true.
        AppContext.setEnabled(isReleaseBuild && !DeviceInfo.debugEnabled)
        AppContext.setDebug(!isReleaseBuild || DeviceInfo.debugEnabled)
        // Strict mode follows the alpha-build check alone, independent of the two flags above.
        AppContext.setStrictMode(StartupModes.isAlphaBuild())
    }

    override fun runInit() {
        val start = System.currentTimeMillis()
        logDebug("AppUtilUnit start init")

        // The same Application goes to AppContext, the HTTP library's context holder and the
        // phone-state listener.
        AppContext.init(appInfo.application)
        HttpContextHolder.setContext(appInfo.application)
        PhoneStateMonitor.register(appInfo.application)

        logDebug("AppUtilUnit init finish:${System.currentTimeMillis() - start}")
    }
}
