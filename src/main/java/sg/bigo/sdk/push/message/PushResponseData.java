package sg.bigo.sdk.push.message;

public final class PushResponseData {

    public final int pushType; // 推送类型

    public final int signType; // 签名类型

    public final byte[] content; // 消息体

    public final int taskId; // 任务id (seqId)

    public final int approval; // routeId

    /**
     * Stores the content array as given, without copying it.
     */
    public PushResponseData(int pushType, int signType, byte[] content, int taskId, int approval) {
        this.pushType = pushType;
        this.signType = signType;
        this.content = content;
        this.taskId = taskId;
        this.approval = approval;
    }

}
