/*
 * Decodes a status response whose body is a single int, which is read and discarded. Encoding and
 * size throw, and seq changes only through setSeq.
 */
package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;

public class StatusResponse implements ProtoMessage {
    private int seq;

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
            // Needs at least 4 bytes, and fewer raise InvalidProtocolData. The value read affects
            // neither seq nor any other field.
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
    public void setSeq(int seq) {
        this.seq = seq;
    }


    @Override
    public int uri() {
        return 0x7D499;
    }
}
