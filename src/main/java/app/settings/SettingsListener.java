/*
 * SettingsManager calls onChanged with the cached settings after applying each successful fetch.
 */
package app.settings;

import app.settings.data.SettingsData;

/**
 * 每次从服务端拉取配置，都会回调此方法
 */
public interface SettingsListener {

    void onChanged(SettingsData settings);

}
