package sg.bigo.apm.base;

import java.util.Map;

/**
 * Object can convert its content into a string map.
 */
public interface MapConvertible {

    /**
     * dump data to map
     */
    Map<String, String> toMap();
}
