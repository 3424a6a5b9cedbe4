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
     * Start and stop use the same channel name, so stopping targets the channel started here.
     */
    fun setNetChannelEnabled(enable: Boolean) {
        if (enable) {
            NetChanWrapper.getInstance().startNetChan("BigoPayStatisticsNetChan")
        } else {
            NetChanWrapper.getInstance().stopNetChan("BigoPayStatisticsNetChan")
        }
    }
}
