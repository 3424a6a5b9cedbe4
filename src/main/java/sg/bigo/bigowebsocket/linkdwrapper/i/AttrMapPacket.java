/*
 * Decodes a map of short keys to short values into attrs. Encoding and size throw
 * UnsupportedOperationException, the sequence number is always 0, and setSeq ignores its argument.
 */
package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.ByteBuffer;
import java.util.HashMap;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class AttrMapPacket implements ProtoMessage {
    public HashMap<Short, Short> attrs = new HashMap<Short, Short>();
    
    @Override
    public ByteBuffer marshall(ByteBuffer buff) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unmarshall(ByteBuffer vBuffer) throws InvalidProtocolData {
        // ProtoUtils.getMap reads the entries into the existing attrs instance, with Short as both
        // key and value type.
        ProtoUtils.getMap(vBuffer, attrs, Short.class, Short.class);
    }

    @Override
    public int uri() {
        return 0x00002F99;
    }


    @Override
    public int getSeq() {
        return 0;
    }


    @Override
    public void setSeq(int seq) {
        
    }
}
