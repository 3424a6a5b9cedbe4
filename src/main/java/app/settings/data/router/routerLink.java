package app.settings.data.router;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** Holds the AB flag of each settings key from the last fetch. */
public class routerLink {
    private static volatile routerLink instance;
    private final Map<String, String> flags = new ConcurrentHashMap<>();

    public static routerLink getInstance(Context context) {
        if (instance == null) {
            synchronized (routerLink.class) {
                if (instance == null) {
                    instance = new routerLink();
                }
            }
        }
        return instance;
    }

    public void update(JSONObject abFlags) {
        flags.clear();
        Iterator<String> keys = abFlags.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            flags.put(key, abFlags.optString(key));
        }
    }

    public String getFlag(String key) {
        return flags.get(key);
    }
}
