package sg.bigo.liboverwall;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import sg.bigo.overwall.config.OverwallConfigManager;

/**
 * Fills the device-derived fields. Client IP, uid, ids, locale, country, network and location stay
 * abstract for subclasses.
 */
public abstract class DeviceInfoProvider implements StatInfoProvider {

    @Override
    public long getTimestamp() {
        return System.currentTimeMillis();
    }

    @Override
    public int getOverwallVersion() {
        return OverwallConfigManager.instance().getOverwallConfigVersion(NetChanWrapper.appId);
    }

    @Override
    public String getModel() {
        return android.os.Build.MODEL;
    }

    @Override
    public Map<String, String> getExtras() {
        // Returns a new empty map on each call.
        return new HashMap<>();
    }

    @Override
    public String getDpi() {
        // Returns "" while no context is available; getResolution does the same.
        Context topActivity = NetChanWrapper.getInstance().getContext();
        if (topActivity != null) {
            return "" + topActivity.getResources().getDisplayMetrics().densityDpi;
        }
        return "";
    }

    @Override
    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    @Override
    public String getVendor() {
        return android.os.Build.MANUFACTURER;
    }

    @Override
    public String getResolution() { // width_height
        Context topActivity = NetChanWrapper.getInstance().getContext();
        if (topActivity != null) {
            DisplayMetrics dm = topActivity.getResources().getDisplayMetrics();
            return dm.widthPixels + "_" + dm.heightPixels;
        }
        return "";
    }

    @Override
    public String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Whole hours from the raw offset, without daylight saving. Integer division truncates,
        // e.g. +5:30 (19800000 ms) gives "5".
        return (tz.getRawOffset() / 3600000) + "";
    }

    @Override
    public String getOs() {
        return "Android";
    }
}
