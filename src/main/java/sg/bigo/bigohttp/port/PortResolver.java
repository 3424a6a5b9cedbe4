package sg.bigo.bigohttp.port;

import java.util.HashMap;

import sg.bigo.bigohttp.BigoHttpConfig;
import sg.bigo.bigohttp.BigoHttpHolder;
import sg.bigo.bigohttp.BigoHttpLog;
import sg.bigo.bigohttp.callbacks.CounterMapProvider;

class PortResolver {
    // Looks up a configured port for "scheme://host", or -1 when none is set
    static int getPort(String scheme, String host) {
        String key = scheme + "://" + host;
        Integer num = getPortMap().get(key);
        int intValue = num == null ? -1 : num.intValue();
        BigoHttpLog.error("bigo-http", "getPort, " + key + ", port=" + intValue);
        return intValue;
    }

    /**
     * Falls back to an empty map when the holder or its port map provider is missing, so every lookup
     * then yields -1.
     */
    private static HashMap<String, Integer> getPortMap() {
        BigoHttpConfig instance = BigoHttpHolder.getInstance();
        if (instance != null) {
            CounterMapProvider portMapProvider = instance.getPortMapProvider();
            if (portMapProvider != null) {
                return portMapProvider.getPortMap();
            }
        }
        return new HashMap<>();
    }
}
