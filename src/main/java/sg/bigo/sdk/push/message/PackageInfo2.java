package sg.bigo.sdk.push.message;

/**
 * ACK的包信息2
 *
 */
public final class PackageInfo2 {

    /**
     * 接收时间
     */
    public final long time;
    /**
     * LOGIN模式
     */
    public final int routeId;
    /**
     * LOGIN状态
     */
    public final int seqId;
    /**
     * 扩展相关字段
     */
    public final int recvTime;
    /**
     * ACK类型
     */
    public final byte appId;

    /**
     * ACK form: routeId and seqId are 0. Only the low 8 bits of ackType (the appId) are kept, so 257 becomes 1.
     */
    public PackageInfo2(final int ackType, final int extra, final long time) {
        this.time = time;
        this.routeId = 0;
        this.seqId = 0;
        this.recvTime = extra;
        this.appId = (byte) (ackType);
    }

    /**
     * Login form: appId is 0.
     */
    public PackageInfo2(final long time, final int mode, final int status, final int extra) {
        this.time = time;
        this.routeId = mode;
        this.seqId = status;
        this.recvTime = extra;
        this.appId = 0;
    }

}
