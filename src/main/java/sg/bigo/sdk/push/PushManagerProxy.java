/*
 * Singleton ResultCallback that forwards offline-pull and ack calls to the remote service of the
 * current BaseTokenService host. Each forwarded call does nothing when no host is set or the host
 * returns no service. It also owns the single RemoteTokenService, which it exposes both as the
 * TokenSyncDelegate and as the IPC manager that receives binders.
 */
package sg.bigo.sdk.push;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.Set;

import sg.bigo.sdk.push.ipc.BaseTokenService;
import sg.bigo.sdk.push.ipc.RemoteTokenService;
import sg.bigo.sdk.push.message.PackageInfo2;
import sg.bigo.sdk.push.message.ResultCallback;
import sg.bigo.sdk.push.token.TokenSyncDelegate;

public final class PushManagerProxy implements ResultCallback {
    private static final PushManagerProxy instance = new PushManagerProxy();

    /**
     * getTokenManager and getIpcManager return this same instance, so a binder set through one is
     * visible through the other.
     */
    private RemoteTokenService ipcManager = new RemoteTokenService();
    private BaseTokenService ipcHost;

    @Nullable
    private synchronized ResultCallback getDelegate() {
        return ipcHost == null ? null : ipcHost.getRemoteService();
    }

    public static PushManagerProxy getInstance() {
        return instance;
    }

    TokenSyncDelegate getTokenManager() {
        return ipcManager;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    RemoteTokenService getIpcManager() {
        return ipcManager;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    synchronized void setIpcHost(BaseTokenService ipcHost) {
        this.ipcHost = ipcHost;
    }

    @Override
    public void pullOfflineMessage(int status) {
        // Calls made before a host is set, or while its service is null, are dropped, not queued.
        ResultCallback delegate = getDelegate();
        if (delegate == null) {
            return;
        }
        delegate.pullOfflineMessage(status);
    }

    @Override
    public void ackPushMessages(Set<PackageInfo2> pkgs) {
        ResultCallback delegate = getDelegate();
        if (delegate == null) {
            return;
        }
        delegate.ackPushMessages(pkgs);
    }

    @Override
    public void ackOnlinePushMessage(PackageInfo2 pkg) {
        ResultCallback delegate = getDelegate();
        if (delegate == null) {
            return;
        }
        delegate.ackOnlinePushMessage(pkg);
    }

    @Nullable
    ResultCallback asCallback() {
        return this;
    }
}
