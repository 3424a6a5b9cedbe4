/*
 * Message unit: uri selects the matching request or callback, and dataType picks a text or binary
 * frame.
 */
package app.longlink;

public class Packet<T> {
    public int uri; //协议类型
    public T body; //协议内容
    public int dataType; //传输数据类型，1为String，2为ByteBuffer

    public Packet(int uri, T body, int dataType) {
        this.uri = uri;
        this.body = body;
        this.dataType = dataType;
    }
}
