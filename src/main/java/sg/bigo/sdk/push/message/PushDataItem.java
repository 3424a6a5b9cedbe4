package sg.bigo.sdk.push.message;

public final class PushDataItem {

    /**
     * 推送编码消息
     */
    public final byte[] data;
    /**
     * 消息类型
     */
    public final int dataType;
    /**
     * 消息具体推送渠道等
     */
    public final byte flag;

    /**
     * Stores the data array as given, without copying it.
     */
    public PushDataItem(byte[] data, int dataType, byte flag) {
        this.data = data;
        this.dataType = dataType;
        this.flag = flag;
    }

}
