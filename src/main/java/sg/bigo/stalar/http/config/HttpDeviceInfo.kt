/*
 * Answers the HTTP library's device and environment queries by reading other app helpers on each
 * call. Those helpers give the language, device id, version, channel and network type, and the
 * cached location gives the province, city, latitude and longitude. A missing value becomes an
 * empty string, or 0 for coordinates, and the session id is always null. The SIM operator name is
 * the only value kept in the instance, and it is read from the telephony service until a non-null
 * name is obtained.
 */
package sg.bigo.stalar.http.config

import android.content.Context
import android.telephony.TelephonyManager
import sg.bigo.bigohttp.callbacks.DeviceInfoProvider
import sg.bigo.bigohttp.util.AppContext
import sg.bigo.bigohttp.util.NetworkUtils
import sg.bigo.common.AppContext as AppUtils
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.util.ChannelUtil
import sg.bigo.stalar.util.location.LocationUtils

internal class HttpDeviceInfo : DeviceInfoProvider {

    override fun getLanguage(): String {
        return LocationUtils.getDefaultLanguageCode() ?: ""
    }

    override fun getDeviceId(): String {
        return DeviceInfo.getDeviceId()
    }

    override fun getProvince(): String {
        return LocationUtils.getCachedLocation(AppContext.getContext())?.province ?: ""
    }

    override fun getVersionCode(): String {
        return AppUtils.getVersionCode().toString()
    }

    override fun getNetworkType(): String {
        // Only type 1 maps to a name. Types 2, 3 and 4, and any other value, all give an empty
        // string.
        return when (NetworkUtils.getNetworkType()) {
            1 -> "WIFI"
            2 -> ""
            3 -> ""
            4 -> ""
            else -> ""
        }
    }

    override fun getLatitude(): Int {
        return LocationUtils.getCachedLocation(AppContext.getContext())?.latitude ?: 0
    }

    override fun getCountry(): String {
        return LocationUtils.getLocationCountryCode(AppContext.getContext(), true) ?: ""
    }

    override fun getIsp(): String {
        // A null operator name from the manager leaves the field null, so the lookup is tried
        // again on the next call.
        if (null == simOperatorName) {
            try {
                // If getSystemService returns null, the cast to the non-null TelephonyManager type
                // throws a NullPointerException, which the catch below handles.
                val manager = AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                simOperatorName = manager.simOperatorName
            } catch (e: NullPointerException) {
                // The exception is printed and swallowed, so the field stays null and an empty
                // string is returned.
                e.printStackTrace()
            }
        }
        return simOperatorName ?: ""
    }

    override fun getChannel(): String {
        return ChannelUtil.getChannel() ?: ""
    }

    override fun getVersionName(): String {
        return AppUtils.getVersionName()
    }

    override fun getLongitude(): Int {
        return LocationUtils.getCachedLocation(AppContext.getContext())?.longitude ?: 0
    }

    override fun getSessionId(): String? {
        return null
    }

    override fun getCity(): String {
        return LocationUtils.getCachedLocation(AppContext.getContext())?.city ?: ""
    }

    private var simOperatorName: String? = null
}
