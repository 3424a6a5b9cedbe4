package app.dns.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.o;

import sg.bigo.bigohttp.stat.HttpStatUnit;

/**
 * Statistics side of the config. Its interceptor lists are used only by the default client. Null
 * lists are skipped, and debug lists are added only when skipDomainCheck is false.
 */
public interface HttpSettings {
    @Nullable
    List<o> getDebugInterceptors();

    sg.bigo.bigohttp.b.y getDeviceInfoProvider();

    sg.bigo.bigohttp.h.y getTokenSource();

    @Nullable
    List<o> getDebugNetworkInterceptors();

    @NonNull
    HashMap<String, Integer> getPortMap();

    @Nullable
    List<o> getNetworkInterceptors();

    sg.bigo.bigohttp.f.x_2 getLinkdChannel();

    @Nullable
    List<o> getInterceptors();

    void reportStats(ArrayList<HttpStatUnit> httpStatUnitList);

    String getTag();
}
