package sg.bigo.sdk.push.message;

import java.util.Set;

/**
 *
 *  用于承接应答过程的回调接口
 *
 */
public interface ResultCallback {

    /**
     * Requests the given page of offline messages.
     */
    void pullOfflineMessage(final int page);

    /**
     * 推送消息回ACK一条或多条都有可能,使用重载来承接
     */
    void ackOnlinePushMessage(final PackageInfo2 single);

    /**
     * Called when several packages are acknowledged together.
     */
    void ackPushMessages(final Set<PackageInfo2> multi);
}
