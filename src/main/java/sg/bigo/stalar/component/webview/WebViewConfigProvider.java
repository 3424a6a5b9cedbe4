/*
 * Supplies the values a WebViewHost needs: a config parsed once from three MySettings strings in
 * the constructor, a debug flag, the country code, the SIM operator code and the account id. The
 * config is not re-read afterwards, so a later settings change needs a new provider. The string
 * getters fall back to the empty string instead of null, and latitude and longitude are fixed at
 * 0.
 */
package sg.bigo.stalar.component.webview;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sg.bigo.common.AppContext;
import sg.bigo.stalar.AppEnvKt;
import sg.bigo.stalar.EnvStateChecks;
import sg.bigo.stalar.component.config.MySettings;
import sg.bigo.stalar.component.sp.DebugEnvPrefs;
import sg.bigo.stalar.util.location.LocationUtils;

/**
 * WebViewConfigProvider 用于提供 WebView 配置信息
 * Usage example:
 * WebViewConfigProvider provider = new WebViewConfigProvider();
 * WebViewConfig config = provider.getSdkConfig();
 */

public class WebViewConfigProvider implements WebViewHost {
    private final WebViewConfig config;

    public WebViewConfigProvider() {
        this.config = WebViewConfig.parse(
                MySettings.INSTANCE.getWebViewSDkConfig(),
                MySettings.INSTANCE.getWebViewSDkWhiteHost(),
                MySettings.INSTANCE.getWebViewSDkBlackHost()
        );
    }

    @Override
    public boolean isDebug() {
        // A stored debug environment index overrides the build's own release-environment check.
        if (DebugEnvPrefs.instance.hasEnvIndex()) {
            return !DebugEnvPrefs.instance.isReleaseEnv();
        }
        return !EnvStateChecks.isReleaseEnv();
    }

    @Override
    @NonNull
    public String getCountryCode() {
        String countryCode = LocationUtils.getCountryCode(AppContext.getContext());
        return TextUtils.isEmpty(countryCode) ? "" : countryCode;
    }

    @Override
    @Nullable
    public WebViewConfig getSdkConfig() {
        // This may be the shared DEFAULT instance when the flags setting was empty or invalid.
        return config;
    }

    @Override
    @NonNull
    public String getMccMnc() {
        // Returns the SIM operator's MCC+MNC, with a "" fallback.
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String mccMnc = tm == null ? null : tm.getSimOperator();
        return TextUtils.isEmpty(mccMnc) ? "" : mccMnc;
    }

    @Override
    @NonNull
    public String getUid() {
        // The account id is turned into its decimal string form.
        return String.valueOf(AppEnvKt.getAccountIdAsLong());
    }

    @Override
    public double getLatitude() {
        return 0;
    }

    @Override
    public double getLongitude() {
        return 0;
    }
}
