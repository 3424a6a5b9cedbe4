package app.longlink;

import sg.bigo.bigowebsocket.stat.ConnectionStat;

/**
 * 长连接封装层接口
 * 封装了Channel、HeartBeat、Packer三要素，pack/unpack协议
 */
public interface LongLink {
    /**
     * 连接长连接
     *
     * @param url url
     * @param packer 协议打包工具
     * @param listener 长连接事件回调
     * @param config 心跳配置
     */
    boolean connect(String url, LongLinkPacker packer, LongLinkListener listener, HeartBeat.HeartBeatConfig config);

    /**
     * 断开长连接
     */
    void disconnect();

    /**
     * 向长连接发生协议数据
     *
     * @param packet 发送数据，单独包装了，不需要考虑收发和通信协议
     */
    void send(Packet packet);

    /**
     * 设置是否在前台运行，后台需要另一套心跳策略
     */
    void setForeground(boolean isForeground);

    /**
     * 获取这次连接的网络信息
     * @return 连接详情
     */
    ConnectionStat getStat();

    /**
     * 协议pack/unpack 接口
     */
    interface LongLinkPacker<T> {
        /**
         * Failures may surface as an exception or a null return; LongLinkConnection logs both and
         * drops the data, so the heartbeat miss count is not reset.
         */
        Packet unpack(Object data) throws Exception;

        /**
         * LongLinkConnection casts the result by packet.dataType: it must be a String for 1 and a
         * ByteBuffer for 2.
         */
        Object pack(Packet<T> packet);
    }

    /**
     * Callbacks arrive on NETWORK executor tasks posted by WebSocketChannel.
     */
    interface LongLinkListener {
        /**
         * 长连接已经建联，可以发送数据了
         */
        void onConnected(LongLink longLink);

        /**
         * 收到长连接数据
         */
        void onData(LongLink longLink, Packet packet);

        /**
         * 连接出错
         */
        void onError(LongLink longLink, int code, String error);
    }
}
