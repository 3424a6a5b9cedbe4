package sg.bigo.liboverwall;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;

/**
 * PCS_AntiBanStatRes{
 *     seqId,
 *     resCode,
 * }
 */

public class AntiBanStatResponse implements ProtoMessage {

    public int seqId;
    public byte resCode;

    /**
     * The wire form is 5 bytes: a 4-byte seqId, then a 1-byte resCode, matching size().
     */
    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(seqId);
        out.put(resCode);
        return out;
    }

    @Override
    public int size() {
        return 4 + 1;
    }

    @Override
    public String toString() {
        return "PCS_AntiBanStatRes{" +
                "seqId=" + seqId +
                ",resCode=" + resCode +
                '}';
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // Fewer than 5 bytes throws InvalidProtocolData; seqId may already be overwritten.
        try {
            seqId = in.getInt();
            resCode = in.get();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public int getSeqId() {
        return seqId;
    }

    @Override
    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    @Override
    public int uri() {
        return 0xBFB01;
    }
}
