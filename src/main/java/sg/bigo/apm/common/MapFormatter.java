/*
 * Joins a map into key:value pairs, each followed by a comma, in iteration order; {a=1} gives
 * "a:1," and an empty map gives an empty string.
 */
package sg.bigo.apm.common;

import androidx.annotation.RestrictTo;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MapFormatter {

    /**
     * 将map形式的数据转换成字符串
     * （key1:value1,key2:value2,）
     */
    public static final String mapToString(Map<String, String> map) {
        StringBuilder arg = new StringBuilder(128);
        for (String key : map.keySet()) {
            arg.append(key).append(":").append(map.get(key)).append(",");
        }
        return arg.toString();
    }

}
