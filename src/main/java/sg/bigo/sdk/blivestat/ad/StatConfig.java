/*
 * Keeps process-wide stat settings in static fields: whether this is the main process, a short
 * process name, a forced debug flag and the active ConfigProvider. getConfig prefers a provider
 * installed with setConfig and otherwise falls back to a built-in default whose app info reports
 * isDebug true, so debug mode stays on until a real provider says otherwise. init must run before
 * isMainProcess or getProcessName give anything but their initial false and empty values.
 */
package sg.bigo.sdk.blivestat.ad;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

import sg.bigo.sdk.blivestat.device.SystemInfo;
import sg.bigo.sdk.blivestat.log.Logger;

public class StatConfig {
    private static boolean mainProcess;
    private static String processName = "";
    private static ConfigProvider defaultConfig = new DefaultConfig();
    /**
     * Null until setConfig is called; passing null again restores the default.
     */
    private static ConfigProvider customConfig = null;
    /**
     * When true, isDebugMode returns true whatever the provider's app info says, without
     * consulting the provider.
     */
    private static boolean forceDebug = false;

    public static boolean isMainProcess() {
        return mainProcess;
    }

    public static boolean isDebugMode() {
        return forceDebug || getConfig().getAppInfo().isDebug();
    }

    public static String getProcessName() {
        return processName;
    }

    public static void setForceDebug(boolean forceDebug) {
        StatConfig.forceDebug = forceDebug;
    }

    public static void setConfig(ConfigProvider provider) {
        customConfig = provider;
    }

    public static ConfigProvider getConfig() {
        return customConfig != null ? customConfig : defaultConfig;
    }

    public static void init(String processName) {
        // mainProcess is the result of SystemInfo.isNotIpv6 on the full name, and processName
        // keeps only what SystemInfo.substringAfterLast returns for it with ":" as the separator.
        mainProcess = SystemInfo.isNotIpv6(processName);
        StatConfig.processName = SystemInfo.substringAfterLast(processName, ":");
    }

    public static void setLogLevel(int v) {
        // Values of zero or below are ignored; only positive ones reach SystemInfo.setVersionCode.
        if (v > 0) {
            SystemInfo.setVersionCode(v);
        }
    }

    private static class DefaultConfig extends BaseConfig {

        @Nullable
        @Override
        public Logger getStatListener() {
            return null;
        }

        @Override
        public Listener getNetConfig() {
            return null;
        }

        @NonNull
        @Override
        public AppInfo getAppInfo() {
            // A fresh anonymous object is built on every call, so repeated getAppInfo calls return
            // different instances holding the same constants.
            return new AppInfoBase() {
                @Override
                public int getUid() {
                    return 0;
                }

                @Override
                public String getUserId() {
                    return "";
                }

                @Override
                public String getUserType() {
                    return "";
                }

                @Override
                public String getLinkType() {
                    return "";
                }

                @Override
                public String getAdvertisingId() {
                    return "";
                }

                @Override
                public String getHdid() {
                    return "";
                }

                @Override
                public String getMac() {
                    return "";
                }

                @Override
                public int getVersionCode() {
                    return 0;
                }

                @Override
                public String getAppKey() {
                    return "";
                }

                @Override
                public boolean isDebug() {
                    return true;
                }

                @Override
                public String getCountryCode() {
                    return "";
                }

                @Override
                public String getHdidV2() {
                    return "";
                }
            };
        }

        @Nullable
        @Override
        public SparseArray<SparseArray<Set<String>>> getSparseTags() {
            return null;
        }

        @Nullable
        @Override
        public RetryPolicy getEventSink() {
            return null;
        }

    }
}
