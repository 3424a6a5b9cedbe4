// Stand-in for the boot statistics of the app's FlutterBoost fork (its obfuscated
// com.idlefish.flutterboost.d.BoostStatManager; upstream FlutterBoost has none): the container
// and engine start timings. The stand-in embedding starts no engine or container, so neither stat
// exists and both getters give null.
package com.idlefish.flutterboost;

import java.util.Map;

public final class BoostStatManager {
    private static final BoostStatManager INSTANCE = new BoostStatManager();

    public interface BoostStat {
        Map<String, String> toMap();
    }

    public static BoostStatManager getInstance() {
        return INSTANCE;
    }

    public BoostStat getContainerStat() {
        return null;
    }

    public BoostStat getEngineStat() {
        return null;
    }
}
