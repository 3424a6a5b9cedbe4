/*
 * Encodes uid as a single 8-byte long, which matches size() of 8. Decoding is unsupported, the
 * sequence number is fixed at 0, and setSeq ignores its argument.
 */
package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;

public class TimestampPacket implements ProtoMessage {
    public static int uriValue = 5017;
    public long uid;
    
    @Override
    public void unmarshall(ByteBuffer vBuffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int uri() {
        return uriValue;
    }

    @Override
    public int size() {
        return 8;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer buff) {
        // Written in the buffer's current byte order.
        buff.putLong(uid);
        return buff;
    }

    @Override
    public int getSeq() {
        return 0;
    }

    @Override
    public void setSeq(int seq) {
    }
}
