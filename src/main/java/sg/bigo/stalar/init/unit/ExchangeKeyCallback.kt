package sg.bigo.stalar.init.unit

import app.splitinstall.loader.SplitLoader
import sg.bigo.common.SoLoader
import sg.bigo.sdk.exchangekey.SignConfig

internal class ExchangeKeyCallback : SignConfig.ArrayCallback {
    /**
     * A null array and empty names are skipped. If SoLoader throws anything, that name is loaded
     * as a split instead.
     */
    override fun invoke(so: Array<String>?) {
        if (so != null) {
            for (item in so) {
                if (item.isNotEmpty()) {
                    try {
                        SoLoader.load(item)
                    } catch (t: Throwable) {
                        SplitLoader.loadSplit(item)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Shared instance passed to SignConfig.configure.
         */
        val instance = ExchangeKeyCallback()
    }
}
