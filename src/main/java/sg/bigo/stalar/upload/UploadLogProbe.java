/*
 * Empty message identified only by its uri: marshall writes nothing, unmarshall reads nothing and
 * size is 0. It is used both as the pushed upload command and, once encoded, as the request
 * payload.
 */
package sg.bigo.stalar.upload;

import java.nio.ByteBuffer;

import okio.ByteString;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class UploadLogProbe implements ProtoMessage {

    public UploadLogProbe() {
    }

    @Override
    public int uri() {
        return 587420;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
    }

    @Override
    public int size() {
        return 0;
    }

    static String encodeRequest() {
        // encodePacket frames the empty probe under 587420, and ByteString.toString renders those
        // bytes as text for the string payload field.
        return ByteString.of(ProtoUtils.encodePacket(587420, new UploadLogProbe())).toString();
    }

    @Override
    public int getSeqId() {
        return 0;
    }

    @Override
    public void setSeqId(int seqId) {
    }
}
