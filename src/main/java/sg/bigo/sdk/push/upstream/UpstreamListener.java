package sg.bigo.sdk.push.upstream;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * 上行消息监听器
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface UpstreamListener {

    /**
     * 上行
     */
    void send(@NonNull UpstreamMessage message);

    /**
     * 上行结果回调
     */
    void onResult(@NonNull UpstreamResult result);

    /**
     * 远端请求重发时的回调
     */
    void onRemoteResend(int pushType, int type, int subType, long msgId, int index);

    /**
     * 接收到远端确认信息时的回调
     */
    void onRemoteAck(int pushType, int type, int subType, long msgId, int index, long ackTime);

}
