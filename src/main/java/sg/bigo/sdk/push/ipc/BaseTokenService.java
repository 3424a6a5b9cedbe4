/*
 * Serves the token side of the push binder: incoming updateTokens and setTokenCallback calls are
 * forwarded to a TokenSyncDelegate, and the delegate's plain callbacks are wrapped so their
 * results return through the binder callback interfaces. A subclass supplies the delegate and a
 * ResultCallback together through setServices. Until then, both token calls answer at once with
 * error code -1. Connection-status listeners are kept in a RemoteCallbackList, which matches
 * entries by their binder and drops those whose process has died.
 */
package sg.bigo.sdk.push.ipc;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.List;

import sg.bigo.sdk.push.ConnStatListener;
import sg.bigo.sdk.push.PushBinder;
import sg.bigo.sdk.push.UidWrapper;
import sg.bigo.sdk.push.message.ResultCallback;
import sg.bigo.sdk.push.token.ClientToken;
import sg.bigo.sdk.push.token.IIntCallback;
import sg.bigo.sdk.push.token.ITokenUploadCallback;
import sg.bigo.sdk.push.token.RemoveTokenCallback;
import sg.bigo.sdk.push.token.TokenSyncDelegate;
import sg.bigo.sdk.push.token.UploadTokenCallback;

public abstract class BaseTokenService extends PushBinder.PushBinderStub {
    /**
     * Filled and emptied by the register and unregister binder calls; because RemoteCallbackList
     * keys entries by binder, an unregister arriving from another process finds the same entry.
     */
    private final RemoteCallbackList<ConnStatListener> callbackList = new RemoteCallbackList<>();
    /**
     * Null until setServices runs; both token calls check it before doing anything else.
     */
    private TokenSyncDelegate tokenService;
    protected ResultCallback remoteService;

    public ResultCallback getRemoteService(){
        return remoteService;
    }
    /**
     * Calls asBinder() and then returns this stub itself as the IBinder to hand out.
     */
    public IBinder getBinder() {
        asBinder();
        return this;
    }

    @Override
    public void registerConnStatListener(ConnStatListener connStatListener) {
        callbackList.register(connStatListener);
    }

    /**
     * Stores both collaborators in one step; clients that call the token methods before this get
     * error -1.
     */
    protected void setServices(
            TokenSyncDelegate tokenService,
            ResultCallback remoteService) {
        this.tokenService = tokenService;
        this.remoteService = remoteService;
    }

    @Override
    public void unregisterConnStatListener(ConnStatListener connStatListener) {
        callbackList.unregister(connStatListener);
    }

    /**
     * @see TokenSyncDelegate#uploadTokens(UidWrapper, int, int, int, List, UploadTokenCallback)
     */
    @Override
    public void updateTokens(UidWrapper uid,
            int selectType, int clientVersion, int brand, List<ClientToken> clientToken,
            final ITokenUploadCallback callback) throws RemoteException {
        // With no delegate the caller gets error -1 immediately and nothing is uploaded.
        if (null == tokenService) {
            callback.onError(-1);
            return;
        }

        // The anonymous UploadTokenCallback adapts the delegate's result to the binder callback; a
        // RemoteException from a dead caller is printed and swallowed, so it never reaches the
        // delegate.
        tokenService.uploadTokens(uid, selectType, clientVersion, brand, clientToken,
                new UploadTokenCallback() {
                    @Override
                    public void onFailure(int code) {
                        try {
                            // A null callback is tolerated here, and the delegate's result is
                            // simply dropped.
                            if (null != callback) {
                                callback.onError(code);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResult(int code, List<ClientToken> tokens) {
                        try {
                            if (null != callback) {
                                callback.onResult(code, tokens);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void setTokenCallback(UidWrapper uid, final IIntCallback callback)
            throws RemoteException {
        if (null == tokenService) {
            callback.onError(-1);
            return;
        }

        // The request goes to the delegate's removeTokens; success maps to onSuccess and failure
        // to onError, each passing the delegate's code through unchanged.
        tokenService.removeTokens(uid, new RemoveTokenCallback() {
            @Override
            public void onRemoveSuccess(int code) {
                try {
                    callback.onSuccess(code);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onRemoveFailure(int code) {
                try {
                    callback.onError(code);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
