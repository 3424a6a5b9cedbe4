package sg.bigo.stalar.init.unit

import sg.bigo.common.AppContext
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.component.push.PushManager

/**
 * Stage 0, priority 1 unit that starts PushManager with the context held by AppContext.
 */
class PushUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {

    override fun getStage(): Int {
        return 0
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun runInit() {
        PushManager.init(AppContext.getContext())
    }
}
