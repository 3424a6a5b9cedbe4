/*
 * Resolves the "DeviceInfo" bridge call with one JSON object describing the device, OS, app and
 * locale. The locale and package lookups run inside one try block. If any of them throws, that
 * field and every field read after it keep their defaults ("" or 0). The Build and network fields
 * are still filled in.
 */
package sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke

import android.content.pm.PackageManager
import android.os.Build
import java.util.Locale
import org.json.JSONObject
import sg.bigo.common.AppContext
import sg.bigo.common.ThreadUtils
import sg.bigo.mobile.android.nimbus.utils.putSafely
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.JsResponder

class DeviceInfoMethod : JsBridgeHandler {

    override fun getMethodName(): String = "DeviceInfo"

    override fun handle(params: JSONObject, callback: JsResponder) {
        val jsonObject = JSONObject()
        var appName = ""
        var countryCode = ""
        var langCode = ""
        var versionName = ""
        var installDuration = 0L
        val packageName: String = AppContext.getPackageName()
        try {
            val res = AppContext.getContext().resources
            val configuration = res.configuration
            val locale: Locale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) configuration.locales[0] else configuration.locale
            countryCode = locale.country
            langCode = locale.language
            val packageManager = AppContext.getPackageManager()
            val applicationInfo =
                packageManager.getApplicationInfo(packageName, 0)
            appName = packageManager.getApplicationLabel(applicationInfo).toString()
            val packageInfo =
                packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS)
            versionName = packageInfo.versionName ?: ""
            // Milliseconds are turned into whole seconds by truncating division, so 90,500 ms
            // since first install gives 90.
            installDuration = (System.currentTimeMillis() - packageInfo.firstInstallTime) / 1000
        } catch (e: Throwable) {
            // Errors are swallowed so that the call still resolves with whatever was gathered. The
            // stack trace is printed only when AppContext.isEnabled() returns false.
            if (!AppContext.isEnabled()) e.printStackTrace()
        }
        jsonObject.putSafely("networkStatus", ThreadUtils.getNetworkType())
        jsonObject.putSafely("osName", "Android")
        jsonObject.putSafely("osVersion", Build.VERSION.RELEASE)
        jsonObject.putSafely("deviceName", Build.DEVICE)
        jsonObject.putSafely("deviceModel", Build.MODEL)
        jsonObject.putSafely("appName", appName)
        jsonObject.putSafely("appIdentifier", packageName)
        jsonObject.putSafely("appVersion", versionName)
        jsonObject.putSafely("appInstallDuration", installDuration)
        jsonObject.putSafely("localeCountryCode", countryCode)
        jsonObject.putSafely("localeLanguageCode", langCode)
        callback.resolve(jsonObject)
    }
}
