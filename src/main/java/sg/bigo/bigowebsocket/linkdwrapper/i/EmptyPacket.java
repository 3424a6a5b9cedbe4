/*
 * Packet with no body. marshall writes nothing and returns the buffer unchanged, size is 0,
 * unmarshall reads nothing, and the sequence number is fixed at 0.
 */
package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;

public class EmptyPacket implements ProtoMessage{
    /**
     * Public and not final, so reassigning it changes what uri() returns for every instance.
     */
    public static int uriValue = 1047; 
    @Override
    public int uri() {
        return uriValue;
    }
    
    @Override
    public ByteBuffer marshall(ByteBuffer buff) {
        return buff;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public void unmarshall(ByteBuffer vBuffer) throws InvalidProtocolData {
    }

    @Override
    public int getSeq() {
        return 0;
    }

    @Override
    public void setSeq(int seq) {        
    }
}
