package sg.bigo.sdk.push.message;

public final class PushResponseData {

    public final int code; // 错误码

    public final int msgType; // 消息类型

    public final byte[] payload; // 消息体

    public final int payloadOffset; // 消息体offset

    public final int payloadLength; // 消息长度

    /**
     * Stores the array as given. The valid bytes are payload[payloadOffset, payloadOffset +
     * payloadLength).
     */
    public PushResponseData(int code, int msgType, byte[] payload, int payloadOffset, int payloadLength) {
        this.code = code;
        this.msgType = msgType;
        this.payload = payload;
        this.payloadOffset = payloadOffset;
        this.payloadLength = payloadLength;
    }

}
