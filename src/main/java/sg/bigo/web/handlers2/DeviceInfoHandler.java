/*
 * Answers a device-info bridge call with one JSON object that describes the OS, the device, the
 * host app and the current locale. The locale and package lookups share a single try block and run
 * in order. A failure part way through leaves the earlier values filled and the later ones at
 * their empty or zero defaults. The Build fields and the network type are added outside the try,
 * so they are always present.
 */
package sg.bigo.web.handlers2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Locale;

import org.json.JSONObject;

import sg.bigo.common.AppContext;
import sg.bigo.common.ThreadUtils;
import sg.bigo.web.jsbridge.core.JsBridgeHandler;
import sg.bigo.web.jsbridge.core.JsResponder;
import sg.bigo.web.utils.JsonUtils;

class DeviceInfoHandler implements JsBridgeHandler {
    @Override
    public void handle(@NonNull JSONObject jParams, JsResponder responder) {
        String country = "";
        String language = "";
        String appName = "";
        String appVersion = "";
        // Seconds since first install; stays 0 if the package lookup fails.
        long appInstallDuration = 0;

        JSONObject jResult = new JSONObject();
        String appId = AppContext.getPackageName();
        try {
            Configuration configuration = AppContext.getContext().getResources().getConfiguration();
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the configuration holds a list of locales, and the first entry is
                // the primary locale.
                locale = configuration.getLocales().get(0);
            } else {
                //noinspection deprecation
                locale = configuration.locale;
            }
            country = locale.getCountry();
            language = locale.getLanguage();

            PackageManager pm = AppContext.getPackageManager();
            // The app looks up its own package, so appId serves as the package name for both the
            // label lookup and the version lookup.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(appId, 0);
            appName = pm.getApplicationLabel(applicationInfo).toString();

            PackageInfo packageInfo = pm.getPackageInfo(appId, PackageManager.GET_CONFIGURATIONS);
            appVersion = packageInfo.versionName;
            // Milliseconds since first install, divided by 1000 with truncation. For example, an
            // install 90,500 ms ago gives 90.
            appInstallDuration = (System.currentTimeMillis() - packageInfo.firstInstallTime) / 1000;
        } catch (Exception ex) {
            // values read before the failure are kept, the rest stay empty
        }
        // Added after the try block, so the network type is reported even when the locale or
        // package lookups fail.
        JsonUtils.putObject(jResult, "networkStatus", ThreadUtils.getNetworkType());
        JsonUtils.putObject(jResult, "osName", "Android");
        JsonUtils.putObject(jResult, "osVersion", Build.VERSION.RELEASE);
        JsonUtils.putObject(jResult, "deviceName", Build.DEVICE);
        JsonUtils.putObject(jResult, "deviceModel", Build.MODEL);
        JsonUtils.putObject(jResult, "appName", appName);
        JsonUtils.putObject(jResult, "appIdentifier", appId);
        JsonUtils.putObject(jResult, "appVersion", appVersion);
        JsonUtils.putLong(jResult, "appInstallDuration", appInstallDuration);
        JsonUtils.putObject(jResult, "localeCountryCode", country);
        JsonUtils.putObject(jResult, "localeLanguageCode", language);
        responder.resolve(jResult);
    }

    @Override
    public String getMethodName() {
        return "DeviceInfo";
    }
}
