package app.settings.model;

import app.settings.data.SettingsResult;

/** Fetches the settings from a url and decodes the reply. Written from its callers: the settings SDK this belongs to is missing from the tree. */
public interface SettingsParser {
    SettingsResult parse(String url);
}
