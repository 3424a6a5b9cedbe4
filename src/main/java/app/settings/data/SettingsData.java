package app.settings.data;

import org.json.JSONObject;

/** A set of settings values (key to value) and the version they came with. */
public class SettingsData {
    private final JSONObject json;
    private final String version;

    public SettingsData(JSONObject json, String version) {
        this.json = json;
        this.version = version;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getVersion() {
        return version;
    }
}
