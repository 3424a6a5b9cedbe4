package app.settings.model;

import app.settings.data.SettingsResult;

/** Fetches the settings from a url and decodes the reply. */
public interface SettingsParser {
    SettingsResult parse(String url);
}
