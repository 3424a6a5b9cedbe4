/*
 * Wire message that carries an HTTP request as binary fields. The caller fills the public fields
 * and marshall writes them in a fixed order. unmarshall reads them back in exactly that order, and
 * size must equal the number of bytes marshall writes. getSeqId and setSeqId expose the sequence
 * number to the messaging framework.
 */
package sg.bigo.stalar.http2;

import androidx.annotation.NonNull;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class HttpsRequest implements ProtoMessage {
    /**
     * The maps start empty rather than null, so marshall can write them even when the caller adds
     * nothing. unmarshall fills the existing maps instead of replacing them.
     */
    public HashMap<String, String> headers = new HashMap<>();
    public HashMap<String, String> params = new HashMap<>();
    public byte reqType;
    public int seqId;
    public int appId;
    public String url;
    public byte[] body;
    public String method;
    public String clientIp;
    public String traceId;

    public HttpsRequest() {
    }

    @Override
    public int uri() {
        return 100663854;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        ProtoUtils.putMap(out, this.headers, String.class);
        ProtoUtils.putMap(out, this.params, String.class);
        out.put(this.reqType);
        out.putInt(this.seqId);
        out.putInt(this.appId);
        ProtoUtils.putString(out, this.url);
        ProtoUtils.putBytes(out, this.body);
        ProtoUtils.putString(out, this.method);
        ProtoUtils.putString(out, this.clientIp);
        ProtoUtils.putString(out, this.traceId);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            ProtoUtils.getMap(in, this.headers, String.class, String.class);
            ProtoUtils.getMap(in, this.params, String.class, String.class);
            this.reqType = in.get();
            this.seqId = in.getInt();
            this.appId = in.getInt();
            this.url = ProtoUtils.getString(in);
            this.body = ProtoUtils.getBytes(in);
            this.method = ProtoUtils.getString(in);
            this.clientIp = ProtoUtils.getString(in);
            this.traceId = ProtoUtils.getString(in);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public int size() {
        // The 9 covers the fixed fields: one byte for reqType plus four each for seqId and appId.
        // The other terms must match the put calls in marshall one for one.
        return ProtoUtils.sizeOfMap(this.headers)
                + ProtoUtils.sizeOfMap(this.params)
                + 9 + ProtoUtils.sizeOfString(this.url)
                + ProtoUtils.sizeOfBytes(this.body)
                + ProtoUtils.sizeOfString(this.method)
                + ProtoUtils.sizeOfString(this.clientIp)
                + ProtoUtils.sizeOfString(this.traceId);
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
        // body is left out, so logging a request does not print its payload.
        return "PCS_HttpsReq{"
                + "headers=" + this.headers
                + ",params=" + this.params
                + ",reqType=" + this.reqType
                + ",seqId=" + this.seqId
                + ",appId=" + this.appId
                + ",url=" + this.url
                + ",method=" + this.method
                + ",clientIp=" + this.clientIp
                + ",traceId=" + this.traceId
                + "}";
    }
}
