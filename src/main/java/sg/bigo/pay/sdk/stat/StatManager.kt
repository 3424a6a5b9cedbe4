package sg.bigo.pay.sdk.stat

import sg.bigo.liboverwall.NetChanWrapper
import sg.bigo.pay.sdk.base.utils.SdkConfig

object StatManager {

    fun init() {
        SdkConfig.addListener(DefaultStatSink())
    }

    fun onForegroundChanged(foreground: Boolean) {
    }

    /**
     * Success and failure are marked on the same channel name, so both count toward one channel.
     */
    fun setNetChannelEnabled(enable: Boolean) {
        if (enable) {
            NetChanWrapper.getInstance().markSuccess("BigoPayStatisticsNetChan")
        } else {
            NetChanWrapper.getInstance().markFailure("BigoPayStatisticsNetChan")
        }
    }
}
