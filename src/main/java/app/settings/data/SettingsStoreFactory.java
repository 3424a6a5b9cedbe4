package app.settings.data;

/** Written from its callers: the settings SDK this belongs to is missing from the tree. */
public interface SettingsStoreFactory {
    SettingsStore getStore(String key);
}
