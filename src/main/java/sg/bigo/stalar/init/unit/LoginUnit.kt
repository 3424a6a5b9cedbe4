/*
 * Initializes HTTP login as a stage-0, priority-1 startup unit. It configures the login library
 * with the shared HTTP client, a front URL chosen once per process, and a lambda that builds
 * client info. It then reports home load 1001. If the diagnostics bridge confirms login, it starts
 * the login WebSocket on a new thread.
 */
package sg.bigo.stalar.init.unit

import sg.bigo.httplogin.HttpLoginConfig
import sg.bigo.httplogin.consts.ClientSubtype
import sg.bigo.httplogin.proto.ClientInfo
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.EnvStateChecks
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.bridge.BridgeRegistry
import sg.bigo.stalar.component.account.AccountManager
import sg.bigo.stalar.component.sp.DebugEnvPrefs
import sg.bigo.stalar.report.HomeLoadReporter
import sg.bigo.stalar.appVersionCode
import sg.bigo.stalar.http.bigoHttpClient
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.util.location.LocationUtils

class LoginUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {

    companion object {
        /**
         * The value is computed on first access and then kept. When an env index is set, the debug
         * prefs decide and the runtime state checks are never consulted. For example, with an
         * index set and isEnvIndexOne true, the test URL is chosen even if the gray flag is also
         * true.
         */
        val LOGIN_FRONT_URL by lazy {
            if (DebugEnvPrefs.hasEnvIndex()) {
                if (DebugEnvPrefs.isEnvIndexThree || DebugEnvPrefs.isEnvIndexOne) "https://test-ec.service.example/login/api"
                else if (DebugEnvPrefs.isGrayEnv) "https://gray-https-api.portal.example/login/api"
                else "https://ec.service.example/login/api"
            } else {
                if (EnvStateChecks.isState2() || EnvStateChecks.isState1()) "https://test-ec.service.example/login/api"
                else if (EnvStateChecks.isGrayEnv()) "https://gray-https-api.portal.example/login/api"
                else "https://ec.service.example/login/api"
            }
        }
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun getStage(): Int {
        return 0
    }

    override fun runInit() {
        val time = System.currentTimeMillis()
        logDebug("LoginUnit start init")
        HttpLoginConfig.init(82,
                bigoHttpClient,
                LOGIN_FRONT_URL,
        true
        ) {
            // The library decides when to call this lambda. Each call reads the device id, version
            // code and location country at that moment, and sends Production for release builds or
            // Alpha otherwise.
            ClientInfo(
                            DeviceInfo.getDeviceId(),
                            1,
                            appVersionCode,
                            if (isReleaseBuild) ClientSubtype.Production.value
                            else ClientSubtype.Alpha.value,
                            LocationUtils.getLocationCountryCode(appInfo.application)
            )
        }
        HomeLoadReporter.reportHomeLoad(1001)
        if (BridgeRegistry.getDiagnosticsBridge().verifyLogin()) {
            // loginWebSocket runs on its own named thread rather than on the thread running
            // runInit. The same singleton runnable is used for each start.
            Thread(PreloadWssRunnable, "sdk-pre-load-thread-wss-login").start()
        }
        logDebug("LoginUnit init finish:" + (System.currentTimeMillis() - time))
    }

    object PreloadWssRunnable : Runnable {
        override fun run() {
            AccountManager.loginWebSocket()
        }
    }
}
