/*
 * Implements the long link by wiring a WebSocketChannel, a HeartBeatTimer and the caller's packer.
 * connect creates the heartbeat, then opens the channel; channel events record results in stats,
 * are forwarded to the LongLinkListener, and start or stop the heartbeat. Incoming frames are
 * unpacked, shown to the heartbeat, then passed on; outgoing packets are packed by dataType and
 * written to the channel.
 */
package app.longlink;

import android.content.Context;

import java.nio.ByteBuffer;

import sg.bigo.bigowebsocket.stat.ConnectionStat;
import sg.bigo.bigowebsocket.stat.ProtoStatCollector;
import sg.bigo.bigowebsocket.utils.Logger;

public class LongLinkConnection implements LongLink {
    private Context context;
    private boolean foreground;
    private LongLinkPacker packer;
    private LongLinkListener listener;
    private HeartBeat heartBeat;
    private Channel channel;

    private ProtoStatCollector statReporter;
    private ConnectionStat stats = new ConnectionStat();

    public LongLinkConnection(Context context, boolean foreground, ProtoStatCollector statReporter) {
        this.context = context;
        this.foreground = foreground;
        this.statReporter = statReporter;
    }

    @Override
    public ConnectionStat getStat() {
        return stats;
    }

    /**
     * Throws on a null packer before any state changes; otherwise always returns true, since the
     * channel connects asynchronously and results arrive through the listener.
     */
    @Override
    public boolean connect(String url, LongLinkPacker llPacker, LongLinkListener llListener, HeartBeat.HeartBeatConfig config) {
        if (llPacker == null) {
            throw new RuntimeException("LongLinkPacker is null");
        } else {
            stats.start(url);
        }
        this.packer = llPacker;
        this.listener = llListener;
        // 1、心跳逻辑
        this.heartBeat = new HeartBeatTimer(context, this, config, foreground, statReporter, new HeartBeat.HeartBeatListener() {
            @Override
            public void onDisconnect() {
                // A heartbeat timeout tears down channel and heartbeat first, then reports error
                // code 3.
                LongLinkConnection.this.disconnect();
                if (listener != null) {
                    listener.onError(LongLinkConnection.this, 3, "HeartBeat");
                }
            }
        });
        // 2、连接建立
        this.channel = new WebSocketChannel();
        this.channel.connect(url, new Channel.ChannelListener() {
            @Override
            public void onError(int code, String error) {
                // stats.finish receives the channel's error code here and 1 on success.
                stats.finish(code);
                if (listener != null) {
                    listener.onError(LongLinkConnection.this, code, error);
                }
                heartBeat.stop();
            }

            @Override
            public void onConnected() {
                stats.finish(1);
                if (listener != null) {
                    listener.onConnected(LongLinkConnection.this);
                }
                // The heartbeat runs only between a successful open and an error or disconnect.
                heartBeat.start();
            }

            @Override
            public void onData(Object data) {
                Packet packet = null;
                try {
                    packet = packer.unpack(data);
                } catch (Exception e) {
                    Logger.logErrorWithCause("LongLink unPack fail", e);
                }
                // Frames that fail to unpack or unpack to null are dropped before the heartbeat
                // sees them, so they do not reset its miss count.
                if (packet == null) {
                    Logger.logWarn("LongLink receive empty data");
                    return;
                }
                heartBeat.onPacket(packet);
                if (listener != null) {
                    listener.onData(LongLinkConnection.this, packet);
                }
            }
        });
        return true;
    }

    @Override
    public void disconnect() {
        // The null checks let this run before connect or more than once.
        if (channel != null) {
            channel.disconnect();
        }
        if (heartBeat != null) {
            heartBeat.stop();
        }
    }

    @Override
    public void send(Packet packet) {
        if (packer == null) {
            Logger.logTrace("LongLink sendData error, mLongLinkPacker is null");
            return;
        }
        if (channel == null) {
            Logger.logWarn("LongLink sendData error, mChannel is null");
            return;
        }
        // The packer must return a String for dataType 1 and a ByteBuffer for 2, or the cast
        // throws; other dataType values send nothing.
        switch (packet.dataType) {
            case 1:
                String text = (String) packer.pack(packet);
                channel.send(text);
                break;
            case 2:
                ByteBuffer bs = (ByteBuffer) packer.pack(packet);
                channel.send(bs);
                break;
        }
    }

    @Override
    public void setForeground(boolean foreground) {
        Logger.logTrace("LongLink setForeground: " + foreground);
        // Stored even before connect, because connect builds the heartbeat from this flag; an
        // existing heartbeat is told only on a real change.
        if (this.foreground != foreground) {
            this.foreground = foreground;
            if (this.heartBeat != null) {
                this.heartBeat.setForeground(this.foreground);
            }
        }
    }
}
