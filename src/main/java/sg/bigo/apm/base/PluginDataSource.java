package sg.bigo.apm.base;

import org.json.JSONObject;

/**
 * Supplies the per-plugin JSON config, keyed by plugin name.
 */
public interface PluginDataSource {
    JSONObject getPluginConfig(String plugin);
}
