/*
 * Cleans string maps before events are reported. Null values become the text NULL, a null key is
 * dropped, and values over 65535 characters are flagged and logged. checkValueLength runs
 * replaceNulls first so every value can be measured.
 */
package sg.bigo.sdk.blivestat.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sg.bigo.sdk.blivestat.log.LogRouter;

public class MapUtils {
    /**
     * Putting a value for an existing key only updates that entry, so the entry-set walk
     * continues. The containsValue check skips the walk when no value is null, and each null value
     * is logged with its key.
     */
    public static void replaceNullsAndLog(Map<String, String> params) {
        if (params.containsValue(null)) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                String key = next.getKey();
                if (next.getValue() == null) {
                    LogRouter.info("BLiveStatisSDK-Error", "report event error!! error code: 3");
                    LogRouter.info("BLiveStatisSDK-Error", "null value error!!  key=" + next.getKey());
                    params.put(key, "NULL".intern());
                }
            }
        }
        // Removes any entry stored under the null key, whatever its value.
        params.remove(null);
    }

    public static void replaceNulls(Map<String, String> params) {
        if (params.containsValue(null)) {
            for (Map.Entry<String, String> next : params.entrySet()) {
                String key = next.getKey();
                if (next.getValue() == null) {
                    params.put(key, "NULL".intern());
                }
            }
        }
        params.remove(null);
    }

    /**
     * Keys are gathered first and removed after the loop, because removing inside the keySet loop
     * would change the map mid-iteration. A null map is ignored, and null-valued entries are
     * deleted rather than filled.
     */
    public static void removeNullEntries(Map map) {
        if (map == null) {
            return;
        }
        List<Object> toRemove = null;
        for (Object key : map.keySet()) {
            if (map.get(key) == null) {
                if (toRemove == null) {
                    toRemove = new ArrayList<>(1);
                }
                toRemove.add(key);
            }
        }
        if (toRemove != null && toRemove.size() > 0) {
            for (Object key : toRemove) {
                map.remove(key);
            }
        }
    }

    /**
     * check value length
     *
     * @param eventId eventId
     * @param header header map
     * @return true if any value is longer than 65535 chars
     */
    public static boolean checkValueLength(String eventId, HashMap<String, String> header) {
        boolean hasExceed = false;
        // This changes the caller's map in place; the loop then logs every oversize key rather
        // than stopping at the first.
        replaceNulls(header);
        for (Map.Entry<String, String> headStr : header.entrySet()) {
            if (headStr.getValue().length() > 65535) {
                hasExceed = true;
                LogRouter.info("BLiveStatisSDK-Error", "report event error!! error code: 2");
                LogRouter.info(
                        "BLiveStatisSDK-Error", "report event error!! value size over 65535!!"
                        + " eventId=" + eventId + ", key=" + headStr.getKey());
            }
        }
        return hasExceed;
    }
}
