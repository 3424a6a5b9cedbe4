package app.settings.core;

import com.bigo.common.settings.api.annotation.ISettings;
import com.bigo.common.settings.api.annotation.Settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.settings.SettingsConfig;
import app.settings.data.SettingsData;
import app.settings.data.SettingsStore;

/**
 * One instance of each @ISettings interface: its generated "$$Impl" class over the store named by
 * its @Settings. Fetched settings go to the cache and to every instance.
 */
public class SettingsRepository {
    private final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T obtain(Class<T> tClass, SettingsConfig config, String group) {
        Object settings = instances.get(tClass);
        if (settings == null) {
            settings = create(tClass, config);
            instances.put(tClass, settings);
            if (settings instanceof ISettings) {
                // Loads the cached values when the store is older than them.
                ((ISettings) settings).updateSettings(null);
            }
        }
        return (T) settings;
    }

    public void update(SettingsData data, SettingsConfig config) {
        SettingsCache.getInstance(ContextHolder.getContext()).write(data, config.getStorageFactory());
        for (Object settings : instances.values()) {
            ((ISettings) settings).updateSettings(data);
        }
    }

    static Object create(Class<?> tClass, SettingsConfig config) {
        SettingsCache.getInstance(ContextHolder.getContext()).setStoreFactory(config.getStorageFactory());
        Settings annotation = tClass.getAnnotation(Settings.class);
        String storageKey = annotation != null ? annotation.storageKey() : tClass.getName();
        SettingsStore store = config.getStorageFactory().getStore(storageKey);
        try {
            return Class.forName(tClass.getName() + "$$Impl")
                    .getConstructor(SettingsStore.class).newInstance(store);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no generated settings class for " + tClass.getName(), e);
        }
    }
}
