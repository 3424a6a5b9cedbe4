package sg.bigo.sdk.push.message;

import java.util.Set;

/**
 *
 *  用于承接应答过程的回调接口
 *
 */
public interface ResultCallback {

    /**
     * Called when the acknowledgement fails, with the failure code.
     */
    void onError(final int code);

    /**
     * 推送消息回ACK一条或多条都有可能,使用重载来承接
     */
    void onAck(final PackageInfo2 single);

    /**
     * Called when several packages are acknowledged together.
     */
    void onAck(final Set<PackageInfo2> multi);
}
