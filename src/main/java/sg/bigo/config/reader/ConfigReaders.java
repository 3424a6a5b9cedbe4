/*
 * Singleton pairing one reader for global configs with one for AB configs. Both readers are built
 * with no storage, so each falls back to the empty storage and its readAll returns an empty map.
 */
package sg.bigo.config.reader;

import java.util.Map;

public class ConfigReaders {
    private XmlConfigReader globalReader;
    private XmlConfigReader abReader;
    private static ConfigReaders instance = new ConfigReaders();

    private ConfigReaders() {
        globalReader = new XmlConfigReader(null);
        abReader = new XmlConfigReader(null);
    }

    public static ConfigReaders getInstance() {
        return instance;
    }

    public Map<String, String> getGlobalConfigs() {
        return globalReader.readAll();
    }

    public Map<String, String> getAbConfigs() {
        return abReader.readAll();
    }
}
