package app.dns.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;

import sg.bigo.bigohttp.auth.TokenSource;
import sg.bigo.bigohttp.callbacks.DeviceInfoProvider;
import sg.bigo.bigohttp.linkd.LinkdChannel;

import sg.bigo.bigohttp.stat.HttpStatUnit;

/**
 * Statistics side of the config. Its interceptor lists are used only by the default client. Null
 * lists are skipped, and debug lists are added only when releaseBuild is false.
 */
public interface HttpSettings {
    @Nullable
    List<Interceptor> getDebugInterceptors();

    DeviceInfoProvider getDeviceInfoProvider();

    TokenSource getTokenSource();

    @Nullable
    List<Interceptor> getDebugNetworkInterceptors();

    @NonNull
    HashMap<String, Integer> getPortMap();

    @Nullable
    List<Interceptor> getNetworkInterceptors();

    LinkdChannel getChannel();

    @Nullable
    List<Interceptor> getInterceptors();

    void reportStats(ArrayList<HttpStatUnit> httpStatUnitList);

    String getAuthKey();
}
