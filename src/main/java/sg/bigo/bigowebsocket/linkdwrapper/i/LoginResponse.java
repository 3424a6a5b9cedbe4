/*
 * Decodes a login response made of six fixed fields. It keeps seq, resultCode, clientIp and
 * serviceTimestamp, and skips a long and a trailing int. Encoding and size throw, and setSeq
 * ignores its argument, so seq comes only from the decoded body.
 */
package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;

public class LoginResponse implements ProtoMessage {
    public int resultCode;
    public int clientIp;
    public int serviceTimestamp;
    public int seq;
    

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
            // Needs at least 28 bytes: seq, resultCode, a skipped long, clientIp, serviceTimestamp
            // and a skipped trailing int. A shorter buffer raises InvalidProtocolData.
            seq = vBuffer.getInt();
            resultCode = vBuffer.getInt();
            vBuffer.getLong();
            // clientIp is stored as the raw 32-bit int that was read, with no byte-order or
            // address conversion here.
            clientIp = vBuffer.getInt();
            serviceTimestamp = vBuffer.getInt();
            vBuffer.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public int getSeq() {
        return seq;
    }


    @Override
    public int uri() {
        return 0x7D299;
    }


    @Override
    public void setSeq(int seq) {
        
    }
}
