/*
 * Holds one pushed item: its encoded content, send time and signature type. The array is stored as
 * passed, not copied.
 */
package sg.bigo.sdk.push.message;

public final class PushDataItem {

    /**
     * 推送编码消息
     */
    public final byte[] content;
    /**
     * 发送时间
     */
    public final int time;
    /**
     * 签名类型
     */
    public final byte signType;

    public PushDataItem(byte[] content, int time, byte signType) {
        this.content = content;
        this.time = time;
        this.signType = signType;
    }

}
