package app.settings.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.settings.SettingsConfig;

/** One instance of each @ILocalSettings interface; fetches don't touch them. */
public class LocalSettingsRepository {
    private final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T obtain(Class<T> tClass, SettingsConfig config, String group) {
        Object settings = instances.get(tClass);
        if (settings == null) {
            settings = SettingsRepository.create(tClass, config);
            instances.put(tClass, settings);
        }
        return (T) settings;
    }
}
