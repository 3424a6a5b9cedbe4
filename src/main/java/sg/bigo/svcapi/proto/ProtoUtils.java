package sg.bigo.svcapi.proto;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Wire helpers, used on little-endian buffers. A string is a 2-byte unsigned length and its UTF-8
 * bytes; a byte array is a 4-byte length and its bytes; a collection or map is a 4-byte count and
 * its elements (key, then value). Elements are Marshallable, String, Integer, Long, Short, Byte or
 * byte[] and are written by their runtime type, so the class arguments only matter for reading. A
 * null string or array is written empty and a null collection or map as count 0. The readers
 * raise InvalidProtocolData when the buffer runs short. The callers know each helper under several
 * names, so the aliases below delegate to one method each.
 */
public final class ProtoUtils {

    /**
     * Frame written by encodeWithUri: the total length as an int, the uri as an int, then the
     * short 200, as the long-link packer frames its packets.
     */
    private static final int HEADER_SIZE = 10;

    private ProtoUtils() {
    }

    public static void putString(ByteBuffer out, String s) {
        byte[] bytes = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0xFFFF) {
            throw new IllegalArgumentException("string of " + bytes.length + " bytes is over 65535");
        }
        out.putShort((short) bytes.length);
        out.put(bytes);
    }

    public static void marshallString(ByteBuffer out, String s) {
        putString(out, s);
    }

    public static void writeString(ByteBuffer out, String s) {
        putString(out, s);
    }

    public static void marshall(ByteBuffer out, String s) {
        putString(out, s);
    }

    public static int sizeOfString(String s) {
        return 2 + (s == null ? 0 : s.getBytes(StandardCharsets.UTF_8).length);
    }

    public static int calcStringSize(String s) {
        return sizeOfString(s);
    }

    public static int stringSize(String s) {
        return sizeOfString(s);
    }

    public static int calcMarshallSize(String s) {
        return sizeOfString(s);
    }

    public static int sizeOf(String s) {
        return sizeOfString(s);
    }

    /**
     * Returns "" for an empty string, never null.
     */
    public static String getString(ByteBuffer in) throws InvalidProtocolData {
        return new String(read(in, 2), StandardCharsets.UTF_8);
    }

    public static String readString(ByteBuffer in) throws InvalidProtocolData {
        return getString(in);
    }

    public static String unmarshallString(ByteBuffer in) throws InvalidProtocolData {
        return getString(in);
    }

    public static String unMarshallShortString(ByteBuffer in) throws InvalidProtocolData {
        return getString(in);
    }

    public static void skipString(ByteBuffer in) throws InvalidProtocolData {
        read(in, 2);
    }

    public static void putBytes(ByteBuffer out, byte[] bytes) {
        out.putInt(bytes == null ? 0 : bytes.length);
        if (bytes != null) {
            out.put(bytes);
        }
    }

    public static int sizeOfBytes(byte[] bytes) {
        return 4 + (bytes == null ? 0 : bytes.length);
    }

    /**
     * Returns an empty array, never null, for a length of 0.
     */
    public static byte[] getBytes(ByteBuffer in) throws InvalidProtocolData {
        return read(in, 4);
    }

    public static byte[] getByteArray(ByteBuffer in) throws InvalidProtocolData {
        return getBytes(in);
    }

    public static byte[] unmarshallBytes(ByteBuffer in) throws InvalidProtocolData {
        return getBytes(in);
    }

    public static void putCollection(ByteBuffer out, Collection<?> items, Class<?> elementClass) {
        out.putInt(items == null ? 0 : items.size());
        if (items != null) {
            for (Object item : items) {
                putElement(out, item);
            }
        }
    }

    public static void putList(ByteBuffer out, Collection<?> items, Class<?> elementClass) {
        putCollection(out, items, elementClass);
    }

    public static void marshallList(ByteBuffer out, Collection<?> items, Class<?> elementClass) {
        putCollection(out, items, elementClass);
    }

    public static int sizeOfList(Collection<?> items) {
        int size = 4;
        if (items != null) {
            for (Object item : items) {
                size += sizeOfElement(item);
            }
        }
        return size;
    }

    public static int calcListSize(Collection<?> items) {
        return sizeOfList(items);
    }

    public static int sizeOf(Collection<?> items) {
        return sizeOfList(items);
    }

    /**
     * Adds the decoded elements to items, which must be mutable.
     */
    public static <T> void getCollection(ByteBuffer in, Collection<T> items, Class<T> elementClass)
            throws InvalidProtocolData {
        for (int i = readCount(in); i > 0; i--) {
            items.add(getElement(in, elementClass));
        }
    }

    public static <T> void getList(ByteBuffer in, Collection<T> items, Class<T> elementClass)
            throws InvalidProtocolData {
        getCollection(in, items, elementClass);
    }

    public static <T> void unmarshallList(ByteBuffer in, Collection<T> items, Class<T> elementClass)
            throws InvalidProtocolData {
        getCollection(in, items, elementClass);
    }

    public static void putMap(ByteBuffer out, Map<?, ?> map, Class<?> valueClass) {
        out.putInt(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                putElement(out, entry.getKey());
                putElement(out, entry.getValue());
            }
        }
    }

    public static void marshallMap(ByteBuffer out, Map<?, ?> map, Class<?> valueClass) {
        putMap(out, map, valueClass);
    }

    public static void writeMap(ByteBuffer out, Map<?, ?> map, Class<?> valueClass) {
        putMap(out, map, valueClass);
    }

    public static void marshall(ByteBuffer out, Map<?, ?> map, Class<?> valueClass) {
        putMap(out, map, valueClass);
    }

    public static int sizeOfMap(Map<?, ?> map) {
        int size = 4;
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                size += sizeOfElement(entry.getKey()) + sizeOfElement(entry.getValue());
            }
        }
        return size;
    }

    public static int mapSize(Map<?, ?> map) {
        return sizeOfMap(map);
    }

    public static int calcMapSize(Map<?, ?> map) {
        return sizeOfMap(map);
    }

    public static int calcMarshallSize(Map<?, ?> map) {
        return sizeOfMap(map);
    }

    /**
     * Puts the decoded entries into map; entries already there stay unless a key repeats.
     */
    public static <K, V> void getMap(ByteBuffer in, Map<K, V> map, Class<K> keyClass, Class<V> valueClass)
            throws InvalidProtocolData {
        for (int i = readCount(in); i > 0; i--) {
            K key = getElement(in, keyClass);
            map.put(key, getElement(in, valueClass));
        }
    }

    public static <K, V> void readMap(ByteBuffer in, Map<K, V> map, Class<K> keyClass, Class<V> valueClass)
            throws InvalidProtocolData {
        getMap(in, map, keyClass, valueClass);
    }

    public static <K, V> void unmarshallMap(ByteBuffer in, Map<K, V> map, Class<K> keyClass,
            Class<V> valueClass) throws InvalidProtocolData {
        getMap(in, map, keyClass, valueClass);
    }

    public static <K, V> void unMarshall(ByteBuffer in, Map<K, V> map, Class<K> keyClass, Class<V> valueClass)
            throws InvalidProtocolData {
        getMap(in, map, keyClass, valueClass);
    }

    /**
     * Frames message under uri (see HEADER_SIZE) in a little-endian buffer of exactly
     * 10 + message.size() bytes, positioned at 0 with its limit at the capacity.
     */
    public static ByteBuffer encodeWithUri(int uri, Marshallable message) {
        ByteBuffer out = ByteBuffer.allocate(HEADER_SIZE + message.size()).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(out.capacity());
        out.putInt(uri);
        out.putShort((short) 200);
        message.marshall(out);
        out.rewind();
        return out;
    }

    public static ByteBuffer encodePacket(int uri, Marshallable message) {
        return encodeWithUri(uri, message);
    }

    public static ByteBuffer pack(int uri, Marshallable message) {
        return encodeWithUri(uri, message);
    }

    /**
     * The uri of a frame written by encodeWithUri; the buffer is set to little-endian.
     */
    public static int readUri(ByteBuffer packet) {
        return packet.order(ByteOrder.LITTLE_ENDIAN).getInt(4);
    }

    /**
     * Sets a received frame to little-endian and moves it past the header to the body.
     */
    public static void prepareBuffer(ByteBuffer packet) {
        packet.order(ByteOrder.LITTLE_ENDIAN);
        packet.position(HEADER_SIZE);
    }

    /** Reads a length of lengthBytes (2, unsigned, or 4) and that many bytes. */
    private static byte[] read(ByteBuffer in, int lengthBytes) throws InvalidProtocolData {
        try {
            int length = lengthBytes == 2 ? in.getShort() & 0xFFFF : in.getInt();
            if (length < 0 || length > in.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] bytes = new byte[length];
            in.get(bytes);
            return bytes;
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    private static int readCount(ByteBuffer in) throws InvalidProtocolData {
        try {
            return in.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    private static void putElement(ByteBuffer out, Object element) {
        if (element instanceof Marshallable) {
            ((Marshallable) element).marshall(out);
        } else if (element instanceof Integer) {
            out.putInt((Integer) element);
        } else if (element instanceof Long) {
            out.putLong((Long) element);
        } else if (element instanceof Short) {
            out.putShort((Short) element);
        } else if (element instanceof Byte) {
            out.put((Byte) element);
        } else if (element instanceof byte[]) {
            putBytes(out, (byte[]) element);
        } else {
            putString(out, (String) element);
        }
    }

    private static int sizeOfElement(Object element) {
        if (element instanceof Marshallable) {
            return ((Marshallable) element).size();
        } else if (element instanceof Integer) {
            return 4;
        } else if (element instanceof Long) {
            return 8;
        } else if (element instanceof Short) {
            return 2;
        } else if (element instanceof Byte) {
            return 1;
        } else if (element instanceof byte[]) {
            return sizeOfBytes((byte[]) element);
        }
        return sizeOfString((String) element);
    }

    /**
     * A Marshallable class needs a public no-argument constructor.
     */
    private static <T> T getElement(ByteBuffer in, Class<T> type) throws InvalidProtocolData {
        try {
            Object element;
            if (Marshallable.class.isAssignableFrom(type)) {
                Marshallable m = (Marshallable) type.getConstructor().newInstance();
                m.unmarshall(in);
                element = m;
            } else if (type == Integer.class) {
                element = in.getInt();
            } else if (type == Long.class) {
                element = in.getLong();
            } else if (type == Short.class) {
                element = in.getShort();
            } else if (type == Byte.class) {
                element = in.get();
            } else if (type == byte[].class) {
                element = getBytes(in);
            } else if (type == String.class) {
                element = getString(in);
            } else {
                throw new IllegalArgumentException("no wire form for " + type);
            }
            return type.cast(element);
        } catch (BufferUnderflowException | ReflectiveOperationException e) {
            throw new InvalidProtocolData(e);
        }
    }
}
