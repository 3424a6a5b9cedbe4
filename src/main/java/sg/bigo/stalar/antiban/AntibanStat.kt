package sg.bigo.stalar.antiban

import android.content.Context
import android.os.Handler
import android.os.Looper
import sg.bigo.common.AppContext
import sg.bigo.liboverwall.DeviceInfoProvider
import sg.bigo.liboverwall.NetChanWrapper
import sg.bigo.liboverwall.StatSender
import sg.bigo.sdk.blivestat.device.SessionUtils
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.appVersionName
import sg.bigo.stalar.clientip.ClientIpRepoImpl
import sg.bigo.stalar.getAccountId
import sg.bigo.stalar.util.Utils
import sg.bigo.stalar.util.location.LocationUtils

/**
 * Starts the anti-ban net channel statistics (NetChanWrapper) for app id 82, reporting to host.
 * Constructing it, as OverwallUnit does, is the whole job.
 */
class AntibanStat(context: Context, host: String = STAT_HOST) {
    init {
        // The app has no binary channel for this report, so strategy 0 fails at once and
        // NetChanStatManager2 goes on to its HTTPS strategies.
        NetChanWrapper.getInstance().init(context, 82, host, Handler(Looper.getMainLooper()), StatInfo,
            StatSender { _, callback -> callback.onResult(false) })
    }

    private object StatInfo : DeviceInfoProvider() {
        override fun getClientIP() = ClientIpRepoImpl.addressLiveData.value?.address?.toInt() ?: 0
        override fun getUid() = getAccountId()
        override fun getSessionId(): String = SessionUtils.getSessionId() ?: ""
        override fun getSdkVersion() = appVersionName
        override fun getClientVersion() = appVersionName
        override fun getDeviceId() = DeviceInfo.getDeviceId()
        override fun getDeviceFingerprint() = DeviceInfo.getDeviceId()
        override fun getLocale() = Utils.getLocale(AppContext.getContext()).toString()
        override fun getCountry() = LocationUtils.getLocationCountryCode(AppContext.getContext()) ?: ""
        override fun getLat() = LocationUtils.getCachedLocation(AppContext.getContext())?.latitude?.toLong() ?: 0L
        override fun getLng() = LocationUtils.getCachedLocation(AppContext.getContext())?.longitude?.toLong() ?: 0L
        override fun getNet() = Utils.getNetworkType()
        override fun getIsp() = Utils.getNetworkOperator(AppContext.getContext())
    }
}

private const val STAT_HOST = "antiban.stat.example"
