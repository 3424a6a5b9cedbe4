/*
 * Inbound-only decoder for an online push notification: unmarshall reads three header ints, a
 * length-prefixed payload via ProtoUtils, the message type and an optional trailing sign byte,
 * while marshall and size always throw.
 */
package sg.bigo.sdk.push.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class CommonOnlinePushNotify implements ProtoMessage {
    public int appId;
    public int seqId;
    public int routeId;
    public byte[] payload;
    public int msgType;
    public byte signType;

    @Override
    public int uri() {
        return 528151;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException("PCS_CommonOnlinePushNotify_64bit unsupport marshall.");
    }

    @Override
    public void unmarshall(ByteBuffer out) throws InvalidProtocolData {
        // The read order must match the sender's layout; any short read raises
        // BufferUnderflowException, which is rethrown as InvalidProtocolData.
        try {
            appId = out.getInt();
            seqId = out.getInt();
            routeId = out.getInt();
            payload = ProtoUtils.unmarshallBytes(out);
            msgType = out.getInt();

            // The sign byte is optional on the wire; when it is absent, signType becomes -1, which
            // the push callback in PushSyncManager ignores because it only handles 0 and 1.
            if (out.remaining() > 0) {
                signType = out.get();
            } else {
                signType = (byte) -1;
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException("PCS_CommonOnlinePushNotify_64bit unsupport size.");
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
    public String toString() {
        // Payload bytes are left out, and seqId and routeId are shown unsigned.
        String content = "appId=" + appId + ", " +
                "seqId=" + (seqId & 0xffffffffL) + ", " +
                "routeId=" + (routeId & 0xffffffffL) + ", " +
                "msgType=" + msgType + ", " +
                "signType=" + signType;
        return content;
    }
}
