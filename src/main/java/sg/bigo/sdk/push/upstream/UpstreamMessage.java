package sg.bigo.sdk.push.upstream;

/**
 * 可上报的上行消息
 */
public interface UpstreamMessage {

    /**
     * @return 业务类型
     */
    int getType();

    /**
     * @return 子业务类型
     */
    int getSubType();

    /**
     * 推送通道类型
     */
    int getPushType();

    /**
     * 是否运行在UI进程
     */
    boolean isUiProcess();

    /**
     * 发送模式
     */
    int getSendMode();

    long getMsgId();

    /**
     * @return 消息体
     */
    String getContent();

    /**
     * @return 消息体扩展字段
     */
    String getExtra();

    /**
     * Start of the expiry window. It is compared with System.currentTimeMillis, so it is in epoch
     * milliseconds.
     */
    long getCreateTime();
}
