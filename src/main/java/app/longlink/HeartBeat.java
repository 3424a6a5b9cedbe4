/*
 * Liveness contract driven by LongLinkConnection: start once the channel opens, stop on error or
 * disconnect, setForeground on app state changes.
 */
package app.longlink;

/**
 * 心跳接口的具体实现，需要做好几件事：
 * 1、控制何用真实实现的心跳请求发送。
 * 2、根据心跳响应（SeqRequest）和收到的其他数据包，判定是否超时
 *
 * 一般情况下不需要自行实现，系统默认实现了一种：{@link HeartBeatTimer}
 */
public interface HeartBeat {
    /**
     * 开始心跳
     */
    void start();

    /**
     * 停止心跳
     */
    void stop();

    /**
     * 切换前后台时，会调用此接口。心跳超时最好按照前后台隔离
     */
    void setForeground(boolean foreground);

    /**
     * Called with each successfully unpacked incoming packet, not only heartbeat replies.
     */
    void onPacket(Packet packet);

    /**
     * 心跳监听回调，目前主要是心跳超时事件
     */
    interface HeartBeatListener {
        /**
         * 心跳超时
         */
        void onDisconnect();
    }

    /**
     * 心跳配置，包含：1、真实的心跳请求内容（SeqRequest）；2、发送真实心跳的间隔
     */
    interface HeartBeatConfig {
        /**
         * 1、返回真实的心跳请求内容
         *
         * 请实现{@link SeqRequest} 接口完成心跳请求
         *
         */
        SeqRequest getRequest();

        /**
         * 2、发送真实心跳的间隔
         */
        long getInterval();
    }
}
