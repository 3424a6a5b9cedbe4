package sg.bigo.mobile.android.flutter.terra.impl

import app.log.Logger
import sg.bigo.mobile.android.flutter.terra.adapter.TerraLocalStore

/**
 * Each method only logs the message at one fixed Logger level; nothing is persisted, and
 * start does nothing.
 */
class TerraLocalStoreImpl : TerraLocalStore {
    override fun start() {

    }

    override fun error(tag: String, message: String) {
        Logger.error(tag, message)
    }

    override fun verbose(tag: String, message: String) {
        Logger.verbose(tag, message)
    }

    override fun warn(tag: String, message: String) {
        Logger.warn(tag, message)
    }

    override fun info(tag: String, message: String) {
        Logger.info(tag, message)
    }

    override fun debug(tag: String, message: String) {
        Logger.debug(tag, message)
    }
}
