package sg.bigo.stalar.bridge

import sg.bigo.common.AppContext
import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.Language
import sg.bigo.stalar.bridge2.LocationBridge
import sg.bigo.stalar.bridge2.LocationInfo
import sg.bigo.stalar.component.sp.AppPrefs
import sg.bigo.stalar.util.UserUtil
import sg.bigo.stalar.util.location.LocationUtils

/**
 * Implements LocationBridge. getLocation
 * gives the server's country code as cc, getLocalLocation the device's own.
 */
class LocationBridgeImpl : LocationBridge() {
    override fun getLocation(param: DefaultReq, callback: HostCallback<LocationInfo>) {
        callback.success(locationInfo(true))
    }

    override fun getLocalLocation(param: DefaultReq, callback: HostCallback<LocationInfo>) {
        callback.success(locationInfo(false))
    }

    override fun saveLanguage(language: Language, callback: HostCallback<DefaultRes>) {
        UserUtil.setLanguage(language.language)
        callback.success(DefaultRes(0L, null))
    }

    private fun locationInfo(forceServer: Boolean): LocationInfo {
        val context = AppContext.getContext()
        return LocationInfo(
            cc = LocationUtils.getLocationCountryCode(context, forceServer),
            language = UserUtil.getLanguage(),
            currency = AppPrefs.serverUserCurrency,
            realCountry = LocationUtils.getCountryCode(context),
            ipCountry = LocationUtils.getLocationCountryCode(context, true)
        )
    }
}
