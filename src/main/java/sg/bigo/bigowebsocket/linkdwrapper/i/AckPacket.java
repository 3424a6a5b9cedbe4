/*
 * Decodes a fixed 9-byte acknowledgement body, an 8-byte long and then one byte, and discards
 * both. The seq field is not read from the body; only setSeq changes it.
 */
package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;

public class AckPacket implements ProtoMessage {
    public static int uriValue = 5273;
    
    private int seq;
    
    @Override
    public void unmarshall(ByteBuffer vBuffer) throws InvalidProtocolData {
        try{
            // These reads only advance the buffer. A body shorter than 9 bytes underflows and is
            // rethrown as InvalidProtocolData.
            vBuffer.getLong();
            vBuffer.get();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public int uri() {
        return uriValue;
    }

    @Override
    public int getSeq() {
        return seq;
    }

    @Override
    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer buff) {
        return null;
    }

    @Override
    public int size() {
        // 9 is the 8-byte long plus the one byte that unmarshall consumes.
        return 9;
    }
}
