/*
 * Wire message for an HTTP response: headers, sequence number, status code and body. marshall
 * writes them in that order and unmarshall reads them back in the same order.
 */
package sg.bigo.stalar.http2;

import androidx.annotation.NonNull;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class HttpsResponse implements ProtoMessage {
    public HashMap<String, String> headers = new HashMap();
    public int seqId;
    public int statusCode;
    public byte[] body;

    public HttpsResponse() {
    }

    @Override
    public int uri() {
        return 117441070;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        ProtoUtils.putMap(out, this.headers, String.class);
        out.putInt(this.seqId);
        out.putInt(this.statusCode);
        ProtoUtils.putBytes(out, this.body);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            ProtoUtils.getMap(in, this.headers, String.class, String.class);
            this.seqId = in.getInt();
            this.statusCode = in.getInt();
            this.body = ProtoUtils.getBytes(in);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public int size() {
        // The 8 covers the two four-byte ints, seqId and statusCode, that sit between the header
        // map and the body.
        return ProtoUtils.sizeOfMap(this.headers) + 8 + ProtoUtils.sizeOfBytes(this.body);
    }

    @Override
    public int getSeqId() {
        return seqId;
    }

    @Override
    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    @NonNull
    @Override
    public String toString() {
        return "PCS_HttpsRes{"
                + "headers=" + this.headers
                + ",seqId=" + (this.seqId & 4294967295L)
                + ",status_code=" + this.statusCode
                + "}";
    }
}
