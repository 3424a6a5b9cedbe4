package sg.bigo.bigohttp.util;

/**
 * IPv4 addresses packed in an int with the first octet in the lowest byte, the packing of
 * ServerIpInterceptor and of the "type,ip,ip" records of the DNS cache.
 */
public final class ClientIpResolver {
    public static byte[] toBytes(int ip) {
        return new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
    }

    /**
     * "1.2.3.4" gives {1,2,3,4}; text that is not four dotted numbers gives an empty array, which
     * InetAddress.getByAddress rejects.
     */
    public static byte[] toBytes(String ip) {
        String[] parts = ip == null ? new String[0] : ip.split("\\.");
        if (parts.length != 4) {
            return new byte[0];
        }
        byte[] bytes = new byte[4];
        try {
            for (int i = 0; i < 4; i++) {
                bytes[i] = (byte) Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return new byte[0];
        }
        return bytes;
    }

    public static String getClientIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }
}
