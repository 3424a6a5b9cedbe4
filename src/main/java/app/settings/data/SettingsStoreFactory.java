package app.settings.data;

public interface SettingsStoreFactory {
    SettingsStore getStore(String key);
}
