/*
 * Records the server address of the connection a request uses into the calling thread's current
 * RequestStat, then proceeds with the request unchanged.
 */
package sg.bigo.bigohttp.stat;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ServerIpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        RequestStat stat = HttpStatManager.getInstance().getCurrentStat();
        if (stat != null) {
            // connection() is null outside network interceptors, and each step is checked, so
            // serverIp stays untouched when any part is missing.
            if ((chain.connection()) != null
                && chain.connection().route() != null
                && chain.connection().route().socketAddress() != null
                && chain.connection().route().socketAddress().getAddress() != null) {
                try {
                    InetAddress serverIp = chain.connection().route().socketAddress().getAddress();
                    stat.serverIp = ipToInt(serverIp.getAddress());
                } catch (Exception e) {
                    stat.serverIp = 0;
                }
            }
        }
        return chain.proceed(request);
    }

    private static int ipToInt(byte[] binaryIP) {
        int intIP = (toUnsignedByte(binaryIP[0])
            | toUnsignedByte(binaryIP[1]) << 8
            | toUnsignedByte(binaryIP[2]) << 16
            | toUnsignedByte(binaryIP[3]) << 24);
        return intIP;
    }

    private static int toUnsignedByte(byte b) {
        // Gives the byte's value from 0 to 255: -1 keeps 127 and then gets bit 0x80 added, giving
        // 255.
        int newByte = b & 0x7f;
        newByte = (b < 0 ? newByte |= 0x80 : newByte);
        return newByte;
    }
}
