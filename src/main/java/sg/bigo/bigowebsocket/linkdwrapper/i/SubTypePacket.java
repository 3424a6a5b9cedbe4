/*
 * Decodes a body of an 8-byte long, which is skipped, followed by a short stored in subType. The
 * static constants typeA to typeF hold the short values 2 through 7. Encoding and size throw, and
 * the sequence number is fixed at 0.
 */
package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;

public class SubTypePacket implements ProtoMessage {
    public static int uriValue = 0x8899; //34969
    
    public short subType;
    public static short typeA = 2;
    public static short typeB = 3;
    public static short typeC = 4;
    public static short typeD = 5;
    public static short typeE = 6;
    public static short typeF = 7;
    
    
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
        try{
            vBuffer.getLong();
            // subType takes whatever short the body carries. Nothing checks it against 2 to 7, so
            // other values pass through unchanged.
            subType = vBuffer.getShort();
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
        return 0;
    }

    @Override
    public void setSeq(int seq) {
        
    }
}
