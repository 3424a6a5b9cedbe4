/*
 * Write-only ack entry of five bytes: the receive time as an int, then the ack type byte.
 * unmarshall throws.
 */
package sg.bigo.sdk.push.message;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoData;

/**
 * <p>单条消息的Ack.</p>
 *
 */
public class SinglePushAck implements ProtoData {

    /**
     * <p>ACK类型</p>
     */
    byte ackType;

    /**
     * <p>接收消息物理时间戳</p>
     */
    int recvTime;

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        // The receive time is written first even though ackType is declared first; size() counts 4
        // + 1 for this order.
        out.putInt(recvTime);
        out.put(ackType);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        throw new UnsupportedOperationException("SinglePushAck unsupport unmarshall.");
    }

    @Override
    public String toString() {
        return "[recvTime=" + recvTime + ", ackType=" + ackType + "]";
    }

    @Override
    public int size() {
        return 4 + 1;
    }

}
