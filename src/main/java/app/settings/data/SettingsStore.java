package app.settings.data;

/** A key-value store; puts show after commit. */
public interface SettingsStore {
    boolean contains(String key);

    String getString(String key);

    void putString(String key, String value);

    long getLong(String key);

    void putLong(String key, long value);

    boolean getBoolean(String key);

    void putBoolean(String key, boolean value);

    void commit();

    default void put(String key, String value) {
        putString(key, value);
    }

    default void put(String key, long value) {
        putLong(key, value);
    }

    default void put(String key, boolean value) {
        putBoolean(key, value);
    }
}
