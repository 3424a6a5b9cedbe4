/*
 * Outgoing request that asks for a log upload. Only marshall is implemented; unmarshall throws
 * UnsupportedOperationException, so this type is only ever sent.
 */
package sg.bigo.stalar.upload;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class UploadLogRequest implements ProtoMessage {
    public int seqId;
    public int appId;
    public long uid;
    public int serviceId;
    public String payload;

    public UploadLogRequest() {
    }

    @Override
    public int uri() {
        return 565796;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer in) {
        in.putInt(seqId);
        in.putInt(appId);
        in.putLong(uid);
        in.putInt(serviceId);
        ProtoUtils.putString(in, payload);
        return in;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        // The 20 is the fixed part: four bytes each for seqId, appId and serviceId plus eight for
        // uid. The payload length comes from sizeOfString.
        return 20 + ProtoUtils.sizeOfString(payload);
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
