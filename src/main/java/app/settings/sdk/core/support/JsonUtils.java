package app.settings.sdk.core.support;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** The values come as strings ("true"/"false") or booleans. */
    public static boolean getBoolean(JSONObject json, String key) {
        return json.optBoolean(key);
    }
}
