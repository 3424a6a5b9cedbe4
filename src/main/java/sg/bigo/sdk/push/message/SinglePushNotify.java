/*
 * Read-only single push entry: unmarshall fills the content, the send time and an optional
 * signature type, while marshall and size throw.
 */
package sg.bigo.sdk.push.message;

import androidx.annotation.VisibleForTesting;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoData;
import sg.bigo.svcapi.proto.ProtoUtils;

/**
 * <p>单条消息.</p>
 *
 */
public class SinglePushNotify implements ProtoData {

    /**
     * <p>签名类型</p> 默认为0。
     */
    @VisibleForTesting
    public byte signType;

    /**
     * <p>发信物理时间戳</p>
     */
    public int sendTime;

    /**
     * <p>单条消息内容。</p>
     */
    @VisibleForTesting
    public byte[] data;


    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException("SinglePushNotify unsupport marshall.");
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            // content
            data = ProtoUtils.getByteArray(in);
            //send time
            sendTime = in.getInt();

            // The signature byte is read only when bytes remain; otherwise signType keeps its
            // value, which is 0 for a new object.
            if (in.remaining() > 0) signType = in.get();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString() {
        return "[sendtime=" + sendTime + ", signType=" + signType + "]";
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException("SinglePushNotify unsupport size.");
    }
}
