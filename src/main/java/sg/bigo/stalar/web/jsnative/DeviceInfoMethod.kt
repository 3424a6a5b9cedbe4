/*
 * Answers the "getDeviceInfo2" bridge call with one success reply. The reply gathers device, app,
 * locale, time zone, Android ID and network fields from platform and app helpers. Nothing from the
 * request map is read; it is only logged.
 */
package sg.bigo.stalar.web.jsnative

import android.os.Build
import org.json.JSONObject
import sg.bigo.common.AppContext
import sg.bigo.common.ThreadUtils
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.appName
import sg.bigo.stalar.appPackageName
import sg.bigo.stalar.appVersionCode
import sg.bigo.stalar.appVersionName
import sg.bigo.stalar.device.DeviceIdUtils
import sg.bigo.stalar.util.NetMonitor
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.Utils
import sg.bigo.stalar.util.location.LocationUtils
import sg.bigo.web.jsbridge.core.JsResponder

class DeviceInfoMethod : BaseNativeMethod() {

    override fun getMethodName(): String = "getDeviceInfo2"

    override fun handle(map: JSONObject, callback: JsResponder) {
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
        val data = mutableMapOf<String, Any?>()
        data["deviceId"] = DeviceInfo.getDeviceId()
        data["osName"] = "Android"
        data["osVersion"] = Build.VERSION.RELEASE
        data["appName"] = appName
        data["deviceName"] = Build.DEVICE
        data["deviceModel"] = Build.MODEL
        data["appIdentifier"] = appPackageName
        data["appVersionName"] = appVersionName
        // The version code is sent as a string, so page code receives, for example, "123" rather
        // than 123.
        data["appVersionCode"] = appVersionCode.toString()
        data["localeCountryCode"] = LocationUtils.getLocationCountryCode(AppContext.getContext(), true)
        data["localeLanguageCode"] = LocationUtils.getDefaultLanguageCode()
        // A null time zone name becomes an empty string, so the "tz" key always holds a string.
        data["tz"] = Utils.getTimeZoneName() ?: ""
        // "cc" is filled by the same call with the same arguments as "localeCountryCode".
        data["cc"] = LocationUtils.getLocationCountryCode(AppContext.getContext(), true)
        data["androidId"] = DeviceIdUtils.getAndroidId(AppContext.getContext())
        data["networkType"] = NetMonitor.getNetworkType()
        data["networkStatus"] = ThreadUtils.getNetworkStatus()

        val ret =
            buildSuccessReturn(data)
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret:$ret")
        callback.resolve(ret)
    }
}
