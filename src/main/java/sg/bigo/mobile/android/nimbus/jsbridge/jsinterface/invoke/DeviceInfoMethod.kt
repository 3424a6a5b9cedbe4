package sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke

import android.content.pm.PackageManager
import android.os.Build
import java.util.Locale
import org.json.JSONObject
import sg.bigo.common.AppContext
import sg.bigo.common.ThreadUtils
import sg.bigo.mobile.android.nimbus.utils.JsonUtils
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.JsResponder

class DeviceInfoMethod : JsBridgeHandler {

    override val methodName: String
        get() = "DeviceInfo"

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
            versionName = packageInfo.versionName
            installDuration = (System.currentTimeMillis() - packageInfo.firstInstallTime) / 1000
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) e.printStackTrace()
        }
        val networkStatus = ThreadUtils.getNetworkStatus()
        JsonUtils.putSafely(jsonObject, "networkStatus", networkStatus)
        JsonUtils.putSafely(jsonObject, "osName", "Android")
        JsonUtils.putSafely(jsonObject, "osVersion", Build.VERSION.RELEASE)
        JsonUtils.putSafely(jsonObject, "deviceName", Build.DEVICE)
        JsonUtils.putSafely(jsonObject, "deviceModel", Build.MODEL)
        JsonUtils.putSafely(jsonObject, "appName", appName)
        JsonUtils.putSafely(jsonObject, "appIdentifier", packageName)
        JsonUtils.putSafely(jsonObject, "appVersion", versionName)
        JsonUtils.putSafely(jsonObject, "appInstallDuration", installDuration)
        JsonUtils.putSafely(jsonObject, "localeCountryCode", countryCode)
        JsonUtils.putSafely(jsonObject, "localeLanguageCode", langCode)
        callback.resolve(jsonObject)
    }
}
