package sg.bigo.mobile.android.flutter.terra.impl

import app.log.Logger
import sg.bigo.mobile.android.flutter.terra.adapter.TerraLocalStore

/**
 * Each write method only logs the message at one fixed Logger level; nothing is persisted, and
 * start does nothing.
 */
class TerraLocalStoreImpl : TerraLocalStore {
    override fun start() {

    }

    override fun save(tag: String, message: String) {
        Logger.error(tag, message)
    }

    override fun overwrite(tag: String, message: String) {
        Logger.verbose(tag, message)
    }

    override fun update(tag: String, message: String) {
        Logger.warn(tag, message)
    }

    override fun store(tag: String, message: String) {
        Logger.info(tag, message)
    }

    override fun append(tag: String, message: String) {
        Logger.debug(tag, message)
    }
}
