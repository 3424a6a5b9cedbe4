/*
 * Raw transport contract: connect delivers open, frames and errors to ChannelListener, and send
 * takes a String or ByteBuffer.
 */
package app.longlink;

/**
 * WebSocket 底层接口，现在只有一个实现 {@link WebSocketChannel}
 *
 * 纯粹的WebSocket通道，只提供基本的连通性保证数据收发
 *
 * 只负责收发数据，不管数据组装解析，不管是否断连重练
 *
 *
 */
public interface Channel {

    /**
     * 连接Socket
     */
    void connect(String url, ChannelListener listener);

    /**
     * 断开连接socket
     */
    void disconnect();

    /**
     * 发送数据
     */
    void send(Object data);


    /**
     * WebSocketChannel reports onError code 2 on failure and 4 on close.
     */
    interface ChannelListener {
        void onError(int err, String msg);

        void onConnected();

        void onData(Object data);
    }
}
