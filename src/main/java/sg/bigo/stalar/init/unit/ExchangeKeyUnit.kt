/*
 * Configures the exchange-key signing SDK at init stage 0. It sets the context, then registers the
 * shared ExchangeKeyCallback for loading native libraries together with the app version code.
 * SignUtil switches to its test environment only when the API host equals one of two fixed test
 * hosts.
 */
package sg.bigo.stalar.init.unit

import android.content.Context
import sg.bigo.common.AppContext
import sg.bigo.sdk.exchangekey.SignConfig
import sg.bigo.sdk.exchangekey.SignUtil
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.getApiHost

class ExchangeKeyUnit(appInfo: AppInfo): BaseInitUnit(appInfo) {
    override fun getStage(): Int {
        return 0
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun runInit() {
        val startTime = System.currentTimeMillis()
        logDebug("ExchangeKeyUnit start init")

        initExchangeKey(appInfo.application)

        logDebug("ExchangeKeyUnit init finish:" + (System.currentTimeMillis() - startTime))
    }

    private fun initExchangeKey(context: Context) {
        SignConfig.setContext(context)
        SignConfig.configure(ExchangeKeyCallback.instance, 0, AppContext.getVersionCode())
        if (getApiHost() == "https://dev-ec.example/shopping/" || getApiHost() == "https://test-ec.example/shopping/") {
            SignUtil.setTestEnv()
        }
    }
}
