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
    public final int mode;
    /**
     * LOGIN状态
     */
    public final int status;
    /**
     * 扩展相关字段
     */
    public final int extra;
    /**
     * ACK类型
     */
    public final byte ackType;

    /**
     * ACK form: mode and status are 0. Only the low 8 bits of ackType are kept, so 257 becomes 1.
     */
    public PackageInfo2(final int ackType, final int extra, final long time) {
        this.time = time;
        this.mode = 0;
        this.status = 0;
        this.extra = extra;
        this.ackType = (byte) (ackType);
    }

    /**
     * Login form: ackType is 0.
     */
    public PackageInfo2(final long time, final int mode, final int status, final int extra) {
        this.time = time;
        this.mode = mode;
        this.status = status;
        this.extra = extra;
        this.ackType = 0;
    }

}
