package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.ProtoUtils;

/**
 * Send-only: unmarshall throws. The packet body is just four strings.
 */
public class ClientInfo implements ProtoMessage {
    public String name;
    public String value;
    public String key;
    public String extra;

    @Override
    public ByteBuffer marshall(ByteBuffer buff) {
        // The wire order is name, value, key, extra. size() sums the same four strings, so change
        // both together.
        ProtoUtils.putString(buff, name);
        ProtoUtils.putString(buff, value);
        ProtoUtils.putString(buff, key);
        ProtoUtils.putString(buff, extra);
        return buff;
    }

    @Override
    public int size() {
        return ProtoUtils.sizeOfString(name) + ProtoUtils.sizeOfString(value) +  ProtoUtils.sizeOfString(key) + ProtoUtils.sizeOfString(extra);
    }

    @Override
    public void unmarshall(ByteBuffer vBuffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int uri() {
        return 0x7D399;
    }


    @Override
    public int getSeq() {
        return 0;
    }


    @Override
    public void setSeq(int seq) {
        
    }
}
