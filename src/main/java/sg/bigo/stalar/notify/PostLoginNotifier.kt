package sg.bigo.stalar.notify

import sg.bigo.common.AppContext
import sg.bigo.sdk.blivestat.StatisSdk
import sg.bigo.stalar.util.ChannelUtil
import sg.bigo.stalar.util.SLog

/**
 * Told by LoginManager when confirm-info says the account was just registered; reports the
 * registration to the stat SDK under the app's channel.
 */
object PostLoginNotifier {

    fun onNewRegistered() {
        SLog.info("log-login", "new account registered")
        StatisSdk.getInstance().reportRegister(AppContext.getContext(), ChannelUtil.getChannel())
    }
}
