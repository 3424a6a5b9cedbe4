/*
 * Small helpers around org.json: flattening a JSONObject into a string map, cutting a key at its
 * first '$', and typed put wrappers that log a JSONException instead of throwing it.
 */
package sg.bigo.web.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static Map<String, String> toStringMap(JSONObject data) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        Iterator<String> iterator = data.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Each value becomes its toString text, so nested objects and arrays turn into JSON
            // text and JSONObject.NULL becomes "null". A null data argument throws
            // NullPointerException.
            params.put(key, data.get(key).toString());
        }
        return params;
    }

    /**
     * Returns the part of the key before the first '$', or null if there is none.
     */
    public static String extractPrefix(String key) throws JSONException {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        int index = key.indexOf("$");
        if (index == -1) {
            return null;
        }
        // For "a$b$c" the result is "a". A key that starts with '$' gives an empty prefix rather
        // than null.
        return key.substring(0, index);
    }

    public static void putBoolean(@NonNull JSONObject jsonObject, String key, boolean value) {
        try {
            // On failure the key, value and message are logged and the call returns normally,
            // leaving jsonObject as it was.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            Log.e("JSONUtil", "put json data failed," + "key: " + key +
                ",value: " + value + ",errMsg: " + e.getMessage());
        }
    }

    public static void putInt(@NonNull JSONObject jsonObject, String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            Log.e("JSONUtil", "put json data failed," + "key: " + key +
                ",value: " + value + ",errMsg: " + e.getMessage());
        }
    }

    public static void putLong(@NonNull JSONObject jsonObject, String key, long value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            Log.e("JSONUtil", "put json data failed," + "key: " + key +
                ",value: " + value + ",errMsg: " + e.getMessage());
        }
    }

    public static void putObject(@NonNull JSONObject jsonObject, String key, Object value) {
        try {
            // A null value removes any existing mapping for key instead of storing null. A NaN or
            // infinite number makes put throw, and that failure is logged.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            Log.e("JSONUtil", "put json data failed," + "key: " + key +
                ",value: " + value + ",errMsg: " + e.getMessage());
        }
    }
}
