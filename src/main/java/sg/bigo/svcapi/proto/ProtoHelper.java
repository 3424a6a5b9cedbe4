package sg.bigo.svcapi.proto;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * The names the stat events use; each one delegates to the ProtoUtils helper of the same wire
 * format.
 */
public final class ProtoHelper {

    private ProtoHelper() {
    }

    public static void marshallShortString(ByteBuffer out, String s) {
        ProtoUtils.putString(out, s);
    }

    public static int sizeOfShortString(String s) {
        return ProtoUtils.sizeOfString(s);
    }

    public static String unMarshallShortString(ByteBuffer in) throws InvalidProtocolData {
        return ProtoUtils.getString(in);
    }

    public static void marshallStringMap(ByteBuffer out, Map<?, ?> map, Class<?> valueClass) {
        ProtoUtils.putMap(out, map, valueClass);
    }

    public static int sizeOfStringMap(Map<?, ?> map) {
        return ProtoUtils.sizeOfMap(map);
    }

    public static <K, V> void unmarshallStringMap(ByteBuffer in, Map<K, V> map, Class<K> keyClass,
            Class<V> valueClass) throws InvalidProtocolData {
        ProtoUtils.getMap(in, map, keyClass, valueClass);
    }
}
