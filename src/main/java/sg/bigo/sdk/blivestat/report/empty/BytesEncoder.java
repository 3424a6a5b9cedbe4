/*
 * Both encode overloads ignore their arguments and return a new zero-length array, so callers
 * always get empty output.
 */
package sg.bigo.sdk.blivestat.report.empty;

import java.util.Map;

import sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfoProto;

public class BytesEncoder {
    public static byte[] encode(String url, Map<String, String> data, Map<String, String> cellInfo) {
        return new byte[0];
    }

    public static byte[] encode(StaticsInfoProto data) {
        return new byte[0];
    }
}
