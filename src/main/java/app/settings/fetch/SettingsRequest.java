package app.settings.fetch;

/** Where the settings come from: the url, the other url, and whether the gray env is on. */
public class SettingsRequest {
    public String url;
    public String backupUrl;
    public boolean grayEnv;
}
