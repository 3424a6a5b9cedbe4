/*
 * Client over a long-lived socket link. connect replaces the LongLinkConnection and registers this
 * object as its listener. Link events update the connected flag and statistics and are passed on
 * to SocketStatus listeners. Requests, push callbacks and incoming packets all go through one
 * EnsureSender. A ProtoStatCollector built in the constructor is shared by the sender and every
 * connection, and foreground changes reach both the live connection and the collector.
 */
package app.socket;

import android.content.Context;

import androidx.annotation.NonNull;

import app.longlink.CallbackRequest;
import app.longlink.EncryptSwitch;
import app.longlink.EnsureSender;
import app.longlink.HeartBeat;
import app.longlink.LongLink;
import app.longlink.LongLinkConnection;
import app.longlink.Packet;
import app.longlink.SeqRequest;
import app.longlink.UrlResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import sg.bigo.bigowebsocket.stat.ConnectionStat;
import sg.bigo.bigowebsocket.stat.ProtoStatCollector;
import sg.bigo.bigowebsocket.stat.ProtoStatReport;

public class SocketClient implements LongLink.LongLinkListener, SocketStatus {

    private Context context;
    private boolean foreground;
    private EnsureSender sender;
    private LongLink connection;
    private boolean connected;
    /**
     * Seeded from the current time cut to an int, so ids start from a time-dependent value rather
     * than 1; incrementAndGet keeps them distinct within one client until the int wraps.
     */
    private final AtomicInteger messageIdCounter = new AtomicInteger((int) System.currentTimeMillis());
    /**
     * Guarded by synchronizing on the set itself.
     */
    private final HashSet<Listener> listeners = new HashSet<>();
    private ProtoStatCollector statsReporter;

    public SocketClient(Context context, boolean foreground) {
        this.context = context;
        this.foreground = foreground;
        this.statsReporter = new ProtoStatCollector(this, foreground);
        this.sender = new EnsureSender(this, this.statsReporter);
    }

    public List<ProtoStatReport> getStats() {
        return statsReporter.collectReports();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public void connect(UrlResolver resolver, EncryptSwitch encryptSwitch, LongLink.LongLinkPacker packer, HeartBeat.HeartBeatConfig heartBeatConfig, SocketStatus.Listener listener) {
        // The listener is added before the new connection starts, so it receives that connection's
        // onOpened or onClosed.
        addListener(listener);
        // Each call disconnects any previous connection and replaces the field with a new one.
        if (connection != null) {
            connection.disconnect();
        }
        connection = new LongLinkConnection(context, foreground, statsReporter);
        connection.connect(resolver.resolve(encryptSwitch), packer, this, heartBeatConfig);
    }

    public int nextId() {
        return messageIdCounter.incrementAndGet();
    }

    public void removePushCallback(int uri, CallbackRequest callbackRequest) {
        sender.removeCallback(uri, callbackRequest);
    }

    /**
     * Forwards only to the sender; the flag read by isConnected changes only in onConnected and
     * onError.
     */
    public void setConnected(boolean connected) {
        sender.setConnected(connected);
    }

    public void addPushCallback(int uri, CallbackRequest callbackRequest) {
        sender.addCallback(uri, callbackRequest);
    }

    public void send(@NonNull SeqRequest request) {
        sender.sendRequest(request);
    }

    public void removeListener(Listener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Null before the first connect.
     */
    public ConnectionStat getCurrentStats() {
        return connection != null ? connection.getStat() : null;
    }

    public void setForeground(boolean isForeground) {
        // Acts only on a change. The stored foreground flag is also what a later connect passes to a
        // new connection.
        if (this.foreground != isForeground) {
            this.foreground = isForeground;
            if (connection != null) {
                connection.setForeground(isForeground);
            }
            statsReporter.setEnabled(isForeground);
        }
    }

    /**
     * The connection field is not cleared, so getConnection and getCurrentStats still return the
     * closed link afterwards.
     */
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }

        sender.cancelAll();
        synchronized (listeners) {
            listeners.clear();
        }
    }

    @Override
    public void onConnected(LongLink longLink) {
        this.connected = true;
        // Statistics are reset before listeners hear onOpened.
        this.statsReporter.resetMap();
        notifyListenersOpened();
    }

    public LongLink getConnection() {
        return connection;
    }

    /**
     * The parameter named sender shadows the field, hence this.sender for the EnsureSender.
     */
    @Override
    public void onData(LongLink sender, Packet pktInfo) {
        this.sender.dispatchResponse(sender, pktInfo);
    }

    @Override
    public void onError(LongLink longLink, int code, String errorDesc) {
        this.connected = false;
        this.statsReporter.onError(code, errorDesc);
        notifyListenersClosed(code, errorDesc);
    }

    /**
     * Listeners are called on a copy taken under the lock. A listener may then add or remove
     * listeners during its callback without a ConcurrentModificationException, and no lock is held
     * while callbacks run.
     */
    private void notifyListenersOpened() {
        final ArrayList<Listener> currentListeners;
        synchronized (listeners) {
            currentListeners = new ArrayList<>(listeners);
        }
        for (Listener listener : currentListeners) {
            listener.onOpened();
        }
    }

    private void notifyListenersClosed(int code, String errorDesc) {
        final ArrayList<Listener> currentListeners;
        synchronized (listeners) {
            currentListeners = new ArrayList<>(listeners);
        }
        for (Listener listener : currentListeners) {
            listener.onClosed(code, errorDesc);
        }
    }
}
