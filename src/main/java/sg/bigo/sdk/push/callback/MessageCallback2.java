package sg.bigo.sdk.push.callback;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * One method per event kind. PushEvent.dispatch picks the method by the event's runtime class.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface MessageCallback2 {
    /**
     * 通知回调
     * @param isForegound  业务进程是否处于前台
     * @param alreadyDisplay 消息是否已经在通知栏展示过
     * @param key          抄送Key（type_subType/type_-1/-1_-1）
     * @param messageSet   当前的message信息,显示用
     */
    void onNotify(boolean isForegound, boolean alreadyDisplay, @NonNull CallbackKey key,
                  @NonNull MessageCollection messageSet);

    /**
     * 透传回调
     * @param isForegound  业务进程是否处于前台
     * @param alreadyDisplay 消息是否已经在通知栏展示过
     * @param key          抄送Key（type_subType/type_-1/-1_-1）
     * @param message      当前的message信息,显示用
     */
    void onPush(boolean isForegound, boolean alreadyDisplay, @NonNull CallbackKey key,
                @NonNull PushMessage message);

    /**
     * 收到ACK回调
     * @param isForegound  业务进程是否处于前台
     * @param alreadyDisplay 消息是否已经在通知栏展示过
     * @param key          抄送Key（type_subType/type_-1/-1_-1）
     * @param midMessage   当前的message信息,显示用
     */
    void onAck(boolean isForegound, boolean alreadyDisplay, @NonNull CallbackKey key,
               @NonNull FinishMessage midMessage);
}
