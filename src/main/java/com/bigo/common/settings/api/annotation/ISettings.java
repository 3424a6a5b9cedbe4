package com.bigo.common.settings.api.annotation;

import app.settings.data.SettingsData;

/**
 * Settings read from the remote config; SettingsManager.getSettings builds the generated
 * "$$Impl" class.
 */
public interface ISettings {
    String get(String key);

    boolean contains(String key);

    /** A null update asks the implementation to load the cached settings itself. */
    void updateSettings(SettingsData update);
}
