/*
 * Carries frames over an OkHttp WebSocket: connect, disconnect and send post their work to the
 * NETWORK task type, and each OkHttp callback reposts its event there before calling the
 * ChannelListener. On open it reads the Challenge response header, answers with a signed binary
 * frame, and only then posts onConnected. Text frames reach onData as String and binary ones as
 * ByteBuffer; failure is reported as error 2 and close as error 4. One socket is held at a time,
 * and disconnect clears the listener so later events are dropped.
 */
package app.longlink;

import android.util.Base64;

import java.nio.ByteBuffer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import sg.bigo.bigowebsocket.utils.BackgroundExecutor;
import sg.bigo.bigowebsocket.utils.Logger;
import sg.bigo.sdk.exchangekey.SignUtil;

/**
 * 封装WebSocket 底层实现逻辑，承载了加密流程。
 *
 * 只负责收发数据，不管数据组装解析，不管是否断连重练
 *
 *
 */
public class WebSocketChannel implements Channel {

    private String url;
    /**
     * Non-null from connect until disconnect; while set, connect is refused and send writes to it.
     */
    private WebSocket webSocket;
    /**
     * Read by every posted callback; null after disconnect, so events from a closed socket reach
     * nobody.
     */
    private ChannelListener listener;

    public WebSocketChannel() {

    }

    /**
     * Builds a fresh client per call with retryOnConnectionFailure on; url and listener are saved
     * only when no socket exists, so a second connect keeps the first listener.
     */
    @Override
    public void connect(final String url, final ChannelListener listener) {
        BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (webSocket == null) {
                    WebSocketChannel.this.url = url;
                    WebSocketChannel.this.listener = listener;
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.retryOnConnectionFailure(true);
                    OkHttpClient client = builder.build();
                    Request request = new Request.Builder().url(WebSocketChannel.this.url).build();
                    webSocket = client.newWebSocket(request, mSocketListener);
                    Logger.logError("WebSocketChannel connect:" + url);
                } else {
                    Logger.logWarn("WebSocketChannel connect fail. WebSocket not null");
                }
            }
        });
    }

    /**
     * Closes with the normal closure code 1000 and drops socket and listener together, so a later
     * connect can open a new socket.
     */
    @Override
    public void disconnect() {
        BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (webSocket != null) {
                    Logger.logError("WebSocketChannel disconnect");
                    webSocket.close(1000, "");
                    WebSocketChannel.this.listener = null;
                    webSocket = null;
                }
            }
        });
    }

    /**
     * Null data and sends without a socket are logged and dropped; objects that are neither String
     * nor ByteBuffer are ignored silently.
     */
    @Override
    public void send(final Object data) {
        BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    Logger.logWarn("WebSocketChannel sendData, but data is null");
                    return;
                }
                if (webSocket == null) {
                    Logger.logWarn("WebSocketChannel sendData, but mWebSocket is null");
                    return;
                }
                if (data instanceof String) {
                    webSocket.send((String) data);
                } else if (data instanceof ByteBuffer) {
                    webSocket.send(ByteString.of((ByteBuffer) data));
                }
            }
        });
    }

    /**
     * OkHttp calls these on its own threads; reposting to NETWORK keeps listener calls on the same
     * executor as connect, send and disconnect.
     */
    private WebSocketListener mSocketListener = new WebSocketListener() {
        // Only logs; the listener hears of the close in onClosed.
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            Logger.logTrace("WebSocketChannel onClosing");
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            final String challenge = response.header("Challenge", null);
            // Runs synchronously before onConnected is posted, so the signed frame is queued ahead
            // of any frame sent in reaction to the connection.
            handleChallenge(webSocket, challenge);
            Logger.logError("WebSocketChannel connected url:" + url);
            BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onConnected();
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            super.onMessage(webSocket, text);
            Logger.logTrace("WebSocketChannel onMessage: " + text);
            BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onData(text);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final ByteString bytes) {
            super.onMessage(webSocket, bytes);
            BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onData(bytes.asByteBuffer());
                    }
                }
            });
        }

        // The Throwable and response are only logged; the listener gets the fixed code 2.
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            Logger.logErrorWithCause("WebSocketChannel onFailure. url:" + url, t);
            BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(2, "onFailure");
                    }
                }
            });
        }

        // The peer's close code and reason are not forwarded, only code 4.
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            Logger.logError("WebSocketChannel onClosed");
            BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(4, "onClosed");
                    }
                }
            });
        }
    };

    /**
     * Decodes the header as Base64 without line wrapping, signs it with SignUtil, and sends the
     * result as one binary frame on the socket that opened.
     */
    private void handleChallenge(WebSocket socket, String challenge) {
        byte[] challengeBs = Base64.decode(challenge, Base64.NO_WRAP);
        byte[] hello = SignUtil.getChallenge(challengeBs);
        ByteString helloBs = ByteString.of(hello);
        socket.send(helloBs);
        // Logs only the byte lengths of the decoded header and of the signed reply.
        Logger.logError("WebSocketChannel send challenge, challenge:" + challengeBs.length + ", proto: " + hello.length);
    }
}
