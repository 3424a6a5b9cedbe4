/*
 * Client-side proxy that lets local code use a push binder living in another process. It
 * implements both the binder interface and TokenSyncDelegate by forwarding to a remote PushBinder
 * set through setRemote. Connection-status listeners are kept in a local list and also sent to the
 * remote, so a remote set later, or a replacement, receives every listener registered earlier.
 * uploadTokens and removeTokens check the binder and then call this class's own updateTokens and
 * setTokenCallback with binder stubs that translate results back to the plain callbacks. Every
 * other method is synchronized on this object, and caught RemoteExceptions are printed rather than
 * rethrown.
 */
package sg.bigo.sdk.push.ipc;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.sdk.push.ConnStatListener;
import sg.bigo.sdk.push.PushBinder;
import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.UidWrapper;
import sg.bigo.sdk.push.token.ClientToken;
import sg.bigo.sdk.push.token.IIntCallback;
import sg.bigo.sdk.push.token.ITokenUploadCallback;
import sg.bigo.sdk.push.token.RemoveTokenCallback;
import sg.bigo.sdk.push.token.TokenSyncDelegate;
import sg.bigo.sdk.push.token.UploadTokenCallback;

public class RemoteTokenService extends PushBinder.PushBinderStub implements TokenSyncDelegate {
    /**
     * Local copy of registered listeners, kept even while no remote exists; as an ArrayList it
     * stores a listener twice if it is registered twice, and each remove drops one copy.
     */
    private List<ConnStatListener> callbacks = new ArrayList<>();
    private PushBinder remote;

    @Override
    public synchronized boolean isBinderAlive() {
        // Alive means a remote is set and its process is still running; a null remote and a dead
        // one both give false.
        return null != remote && remote.asBinder().isBinderAlive();
    }

    @Override
    public synchronized boolean isConnected() {
        // A dead or missing binder counts as disconnected without a remote call, and a failing
        // remote call also gives false.
        if (!isBinderAlive()) {
            return false;
        }

        try {
            return remote.isConnected();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized void registerConnStatListener(ConnStatListener connStatListener) {
        // The listener is stored before the alive check, so it is kept for a later setRemote even
        // when the current remote is dead.
        callbacks.add(connStatListener);
        if (!isBinderAlive()) {
            return;
        }

        try {
            remote.registerConnStatListener(connStatListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void unregisterConnStatListener(ConnStatListener connStatListener) {
        // Removed locally first, so setRemote will not re-register it even if the remote call
        // below is skipped or fails.
        callbacks.remove(connStatListener);
        if (!isBinderAlive()) {
            return;
        }

        try {
            remote.unregisterConnStatListener(connStatListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public synchronized void setRemote(PushBinder next) {
        // Passing null clears the remote, while the stored listeners remain for the next non-null
        // remote.
        remote = next;
        if (null == remote) {
            return;
        }

        // Each stored listener is registered on the new remote; a failure for one is printed and
        // does not stop the rest.
        for (ConnStatListener listener : callbacks) {
            try {
                remote.registerConnStatListener(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override public synchronized void updateTokens(UidWrapper uid, int selectType, int clientVersion, int brand,
            List<ClientToken> clientTokens,
            ITokenUploadCallback callback) {
        // With no live binder the caller's callback gets error -1 at once, and the call is not
        // queued for later.
        if (!isBinderAlive()) {
            try {
                callback.onError(-1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }

        try {
            remote.updateTokens(uid, selectType, clientVersion, brand, clientTokens, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override public synchronized void setTokenCallback(UidWrapper uid, IIntCallback callback) {
        if (!isBinderAlive()) {
            try {
                callback.onError(-1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }

        try {
            remote.setTokenCallback(uid, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @see TokenSyncDelegate#uploadTokens(UidWrapper, int, int, int, List, UploadTokenCallback)
     */
    @Override
    public void uploadTokens(UidWrapper uid, int selectType, int clientVersion, int brand,
            List<ClientToken> clientTokens, final UploadTokenCallback callback) {
        // A dead binder, or a live binder whose link is not connected, ends the call here with
        // only a log entry, and callback is not invoked.
        if (!isBinderAlive()) {
            PushSdk.logError("bigo-push", "uploadTokenToServer but binder is dead");
            return;
        }

        if (!isConnected()) {
            PushSdk.logError("bigo-push", "uploadTokenToServer but linkd not connected");
            return;
        }


        PushSdk.logInfo("bigo-push", "upload token to server");
        // The call goes through this object's updateTokens, which checks the binder again under
        // the lock; the stub turns binder results into UploadTokenCallback calls and skips them
        // when callback is null.
        updateTokens(uid, selectType, clientVersion, brand, clientTokens, new ITokenUploadCallback.Stub() {
            @Override
            public void onError(int errorCode) throws RemoteException {
                PushSdk.logError("bigo-push", "uploadMultiTokenToServer, onError:" + errorCode);
                if (null != callback) {
                    callback.onFailure(errorCode);
                }
            }

            @Override
            public void onResult(int resCode, List<ClientToken> clientTokens) {
                PushSdk.logInfo("bigo-push", "uploadMultiTokenToServer, onResponse:" + resCode);
                if (null != callback) {
                    callback.onResult(resCode, clientTokens);
                }
            }
        });
    }

    @Override public void removeTokens(UidWrapper uid, final RemoveTokenCallback callback) {
        // Only the binder is checked here, with no connection check; a dead binder logs and
        // returns without invoking callback.
        if (!isBinderAlive()) {
            PushSdk.logError("bigo-push", "removeTokenFromServer but binder is dead!");
            return;
        }

        PushSdk.logInfo("bigo-push", "remove token from server " + uid);
        // setTokenCallback carries the removal request to the remote; its onSuccess and onError
        // map to onRemoveSuccess and onRemoveFailure with the code unchanged.
        setTokenCallback(uid, new IIntCallback.Stub() {
            @Override public void onSuccess(int resCode) {
                PushSdk.logInfo("bigo-push", "remove multi tokens resCode=" + resCode);

                if (null != callback) {
                    callback.onRemoveSuccess(resCode);
                }
            }

            @Override public void onError(int errorCode) {
                PushSdk.logError("bigo-push", "remove multi tokens onError:" + errorCode);

                if (null != callback) {
                    callback.onRemoveFailure(errorCode);
                }
            }
        });
    }
}
