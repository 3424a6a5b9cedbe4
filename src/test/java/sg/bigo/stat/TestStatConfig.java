package sg.bigo.stat;

import android.util.SparseArray;

import java.util.*;

import sg.bigo.sdk.blivestat.ad.AppInfo;
import sg.bigo.sdk.blivestat.ad.AppInfoBase;
import sg.bigo.sdk.blivestat.ad.BaseConfig;
import sg.bigo.sdk.blivestat.ad.Listener;
import sg.bigo.sdk.blivestat.ad.RetryPolicy;
import sg.bigo.sdk.blivestat.log.Logger;

/** The stats SDK's config as a host gives it: user 4242, not in debug mode. */
class TestStatConfig extends BaseConfig {
    @Override
    public AppInfo getAppInfo() {
        return new AppInfoBase() {
            public int getUid() { return 0; }
            public long getUid64() { return 4242; }
            public String getUserId() { return ""; }
            public String getUserType() { return ""; }
            public String getLinkType() { return ""; }
            public String getAdvertisingId() { return "ad-id"; }
            public String getAppKey() { return "device-1"; }
            public String getHdid() { return ""; }
            public String getMac() { return ""; }
            public boolean isDebug() { return false; }
            public String getCountryCode() { return "SG"; }
        };
    }

    public SparseArray<SparseArray<Set<String>>> getSparseTags() { return null; }
    public RetryPolicy getEventSink() { return null; }
    public Listener getNetConfig() { return null; }
    public Logger getStatListener() { return null; }
}
