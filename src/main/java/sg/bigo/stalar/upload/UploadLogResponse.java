/*
 * Incoming reply to UploadLogRequest; it can only be decoded, because marshall throws.
 */
package sg.bigo.stalar.upload;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;

public class UploadLogResponse implements ProtoMessage {
    public int seqId;
    public int resultCode;

    public UploadLogResponse() {
    }

    @Override
    public int uri() {
        return 566052;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.seqId = in.getInt();
            // An int and a long are read and discarded so that resultCode comes from bytes 16 to
            // 19, after seqId at 0 to 3.
            in.getInt();
            in.getLong();
            this.resultCode = in.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public int size() {
        // The 20 matches the bytes unmarshall consumes: 4 + 4 + 8 + 4.
        return 20;
    }

    @Override
    public int getSeqId() {
        return seqId;
    }

    @Override
    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }
}
