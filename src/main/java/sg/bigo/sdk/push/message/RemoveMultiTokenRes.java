/*
 * Read-only response message: marshall throws, and unmarshall keeps only the sequence number and
 * the result code.
 */
package sg.bigo.sdk.push.message;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;

public class RemoveMultiTokenRes implements ProtoMessage {
    int seq;  // Seq
    int seqResult;

    public RemoveMultiTokenRes() {
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException("PCS_RemoveMultiTokenRes_64Bit not support marshall");
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // The 20-byte layout is an int, seq, a long, then the result; the first int and the long
        // are read only to skip past them.
        in.getInt();
        seq = in.getInt();
        in.getLong();
        seqResult = in.getInt();
    }

    public int getSeqResult() {
        return seqResult;
    }

    @Override
    public int uri() {
        return 4764;
    }

    @Override
    public int size() {
        return 4 + 4 + 8 + 4;
    }

    @Override
    public int getSeq() {
        return seq;
    }

    @Override
    public void setSeq(int seq) {
        this.seq = seq;
    }
}
