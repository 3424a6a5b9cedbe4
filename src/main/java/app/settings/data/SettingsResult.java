package app.settings.data;

import org.json.JSONObject;

/** One fetch of the settings: success, the values, and the AB flag of each key. */
public class SettingsResult {
    public boolean success;
    public SettingsData settings;
    public JSONObject abFlags;
}
