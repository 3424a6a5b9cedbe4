/*
 * Packet with an empty body. marshall writes nothing and returns the buffer as given, size is 0,
 * decoding throws UnsupportedOperationException, and the sequence number is fixed at 0.
 */
package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;

public class NoopPacket implements ProtoMessage {

    @Override
    public void unmarshall(ByteBuffer vBuffer) {
        throw new UnsupportedOperationException();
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
    public int uri() {
        return 0x00002E99;
    }


    @Override
    public int getSeq() {
        return 0;
    }


    @Override
    public void setSeq(int seq) {
        
    }
}
