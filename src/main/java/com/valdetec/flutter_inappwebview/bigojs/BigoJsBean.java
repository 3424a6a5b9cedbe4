/*
 * Holds the name and optional data object taken from a bridge call's arguments, which may be
 * either a JSON string or a JSONObject; parse returns null for anything it cannot read, and
 * callers treat null as a rejected call.
 */
package com.valdetec.flutter_inappwebview.bigojs;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class BigoJsBean {
    public final String name;
    public final JSONObject data;

    public BigoJsBean(String name, JSONObject data) {
        this.name = name;
        this.data = data;
    }

    /**
     * A String is parsed first, so malformed JSON is logged and yields null; any other type,
     * including null, also yields null.
     */
    public static BigoJsBean parse(Object object) {
        if (object instanceof String) {
            try {
                JSONObject argumentObj = new JSONObject((String) object);
                String name = argumentObj.optString("name");
                // Absent or non-object data gives a null field rather than a parse failure.
                JSONObject data = argumentObj.optJSONObject("data");
                return new BigoJsBean(name, data);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("BigoJsBean", "parse: e=" + e);
                return null;
            }
        } else if (object instanceof JSONObject) {
            JSONObject argumentObj = (JSONObject) object;
            String name = argumentObj.optString("name");
            JSONObject data = argumentObj.optJSONObject("data");
            return new BigoJsBean(name, data);
        }
        return null;
    }

    @Override
    public String toString() {
        return "BigoJsBean{" +
                "mName='" + name + '\'' +
                ", mJsonObject=" + data +
                '}';
    }
}
