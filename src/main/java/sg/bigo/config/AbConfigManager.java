/*
 * Holds, for each unsigned uid string, a map from config name to AB group name. The map is seeded
 * once from the stored flags of the last-used uid and read for whichever uid is current.
 * loadConfigs parses the stored JSON into that map under a lock, guarded by the loaded flag.
 * getAbFlags triggers that load, then packs the current uid's group names and the locally stored
 * flags into request parameters. putServerConfigs and getCurrentConfigs share the AbConfigProvider
 * class lock, so a lookup followed by a create happens as one step.
 */
package sg.bigo.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.config.response.AbConfigResponse;

public class AbConfigManager implements AbConfigProvider {
    public static boolean loaded = false;
    public static Object lock = new Object();

    private static AbConfigManager instance = new AbConfigManager();

    private Map<String, Map<String, String>> serverConfigs = new ConcurrentHashMap<>();

    public static AbConfigManager getInstance() {
        return instance;
    }

    private AbConfigManager() {
        new ArrayMap<>();
        new ArrayMap<>();
        new JSONObject();
    }

    /**
     * Before SdkConfig.init the stored last uid is used. After init the int uid is masked to its
     * unsigned value, so -1 becomes "4294967295".
     */
    private String getCurrentUid() {
        if (!SdkConfig.getInstance().isInitialized()) {
            return AbConfigPrefs.getLastWorkUid();
        }
        return String.valueOf(0xFFFFFFFFL & SdkConfig.getInstance().getUid());
    }

    public static void loadConfigs() {
        if (loaded) {
            return;
        }
        synchronized (lock) {
            // The second check inside the lock stops two racing callers from both parsing.
            if (loaded) {
                return;
            }

            String uid = AbConfigPrefs.getLastWorkUid();

            String abFlags = AbConfigPrefs.getAbFlags(uid);

            try {
                Map<String, String> configs = AbConfigResponse.parseConfigs(new JSONArray(abFlags));
                getInstance().putServerConfigs(uid, configs);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The flag is set in finally, so an empty or malformed stored string still marks
                // loading as done, and loading is not retried. An empty string makes JSONArray
                // throw.
                loaded = true;
            }

        }
    }

    public Map<String, String> getAbFlags() {
        loadConfigs();

        // This uses SdkConfig's uid directly rather than getCurrentUid, so before init it reads
        // the key for uid "0".
        String localAbFlags = AbConfigPrefs
                .getLocalAbFlags(String.valueOf(0xFFFFFFFFL & SdkConfig.getInstance().getUid()));

        Map<String, String> currents = getCurrentConfigs();
        List<String> fetchAb = new ArrayList<>();
        // Only group names are kept, duplicates included: {x=g1, y=g1} becomes
        // {"group_name":["g1","g1"]}.
        for (Map.Entry<String, String> entry : currents.entrySet()) {
            fetchAb.add(entry.getValue());
        }
        Map<String, List<String>> abFlags = new HashMap<>();
        abFlags.put("group_name", fetchAb);
        String fetchAbJsonStr = new JSONObject(abFlags).toString();
        Map<String, String> abParams = new ArrayMap<>();
        if (!TextUtils.isEmpty(fetchAbJsonStr)) {
            abParams.put("abflags_v2", fetchAbJsonStr);
        }
        // The entry is omitted when nothing is stored, because getLocalAbFlags returns "" for a
        // missing key.
        if (!TextUtils.isEmpty(localAbFlags)) {
            abParams.put("local_abflags_v2", localAbFlags);
        }
        return abParams;
    }

    public void putServerConfigs(String uid, Map<String, String> configs) {
        if (uid == null || configs == null) {
            return;
        }
        synchronized (AbConfigProvider.class) {
            serverConfigs.put(uid, configs);
        }
    }

    @NonNull
    public Map<String, String> getCurrentConfigs() {
        String uid = getCurrentUid();
        Map<String, String> configs;
        synchronized (AbConfigProvider.class) {
            configs = serverConfigs.get(uid);
            // A uid seen for the first time gets an empty map stored under it, so the result is
            // never null. The caller receives the stored map itself until putServerConfigs
            // replaces it.
            if (configs == null) {
                configs = new ConcurrentHashMap<>();
                serverConfigs.put(uid, configs);
            }
        }
        return configs;
    }

}
