/*
 * Request completed by a response on resUri with a matching seqId; EnsureSender fills in the
 * timing fields and the seqId.
 */
package app.longlink;

public abstract class SeqRequest<T extends Response> {
    public static final int RET_RES_SUCCESS = 1;
    public static final int RET_RES_SEQID_NOT_MATCH = 2;
    public static final int RET_RES_FAILED = 3;
    public static final int RET_RES_TIMEOUT = 4;

    public int timeout = 10 * 1000; //10s超时
    public boolean directSend = false; //是否直接发送请求，不管当前连接状态

    // 下面4个参数用于定时重传逻辑
    public long startTS; //请求发送开始时间
    public long nextTs; //下次重传时间
    /**
     * With n resends the interval is timeout/(n+1); 0 means no resend before expiry.
     */
    public int resendCount; //重传次数
    public boolean hadSent = false; //是否已经发送

    /**
     * Assigned by EnsureSender at submit, overwriting any earlier value.
     */
    public int seqId; //请求id

    public abstract Packet req2Buf();

    public abstract T buf2Res(Packet packet) throws Exception;

    public abstract int reqUri();

    public abstract int resUri();

    public abstract void onTaskEnd(int resCode, T res);

    public int seqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }
}
