package sg.bigo.stalar.init.unit

import app.splitinstall.loader.SplitLoader
import sg.bigo.common.NativeLibLoader
import sg.bigo.sdk.exchangekey.SignConfig

internal class ExchangeKeyCallback : SignConfig.ArrayCallback {
    /**
     * A null array and empty names are skipped. A name NativeLibLoader can't load is loaded as a
     * split instead.
     */
    override fun invoke(so: Array<String>?) {
        if (so != null) {
            for (item in so) {
                if (item.isNotEmpty()) {
                    if (!NativeLibLoader.load(item)) {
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
