/*
 * Copies every entry of a Storage into a fresh String-to-String map. A null storage is replaced by
 * the empty implementation at construction, and a null result from getAll yields an empty map, so
 * readAll never returns null.
 */
package sg.bigo.config.reader;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import sg.bigo.config.storage.Storage;

/**
 *
 * 从指定不同的Storage读取配置
 */
public class XmlConfigReader {
    private Storage storage;

    public XmlConfigReader(Storage storage) {
        this(storage, false);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("XmlConfigReaderV2{");
        sb.append("sp=").append(storage);
        sb.append('}');
        return sb.toString();
    }

    public Map<String, String> readAll() {
        // A new map is built on each call, so callers can change it without touching the storage.
        Map<String, String> configs = new HashMap<>();
        Map<String, ?> all = storage.getAll();
        if (all == null) {
            return configs;
        }
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            // Values of any stored type are flattened with toString: an int 5 becomes "5", and a
            // string set becomes its bracketed list form.
            String value = entry.getValue().toString();
            configs.put(key, value);
        }
        return configs;
    }

    /**
     * @param storage       存储，为null时使用空实现
     * @param filterPrefix 未使用
     */
    public XmlConfigReader(Storage storage, final boolean filterPrefix) {
        Pattern.compile("^(\\w+)(\\.)(\\w+)(\\.)(.*)");
        if (storage == null) {
            this.storage = Storage.createEmpty();
        } else {
            this.storage = storage;
        }
    }
}
