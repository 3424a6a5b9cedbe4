/*
 * Sends the device's push tokens to the server, and asks the server to remove a uid's tokens, both
 * over a LinkdConnection. Each call first checks through getConnectionInfo that the connection is
 * in state 2 with login info. It then builds a request and sends it as a RequestTask whose
 * onTimeout and onSuccess report to an optional callback. When a precondition fails the call only
 * logs and returns, so the callback is never invoked.
 */
package sg.bigo.sdk.push.token;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnection;
import sg.bigo.bigowebsocket.linkdwrapper.LoginInfo;
import sg.bigo.bigowebsocket.linkdwrapper.LoginSession;
import sg.bigo.bigowebsocket.linkdwrapper.packet.RequestTask;
import sg.bigo.sdk.push.CountryCodeProvider;
import sg.bigo.sdk.push.UidWrapper;
import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.message.RemoveMultiTokenReq;
import sg.bigo.sdk.push.message.RemoveMultiTokenRes;
import sg.bigo.sdk.push.message.UpdateMultiTokenReq;
import sg.bigo.sdk.push.message.UpdateMultiTokenRes;

public class TokenUploader implements TokenSyncDelegate {

    @NonNull
    private final LinkdConnection connection;
    @NonNull
    private final CountryCodeProvider pushService;

    public TokenUploader(@NonNull LinkdConnection connection, @NonNull CountryCodeProvider pushService) {
        this.connection = connection;
        this.pushService = pushService;
    }

    /**
     * Returns null unless the connection state is 2 and login info is available. The pair holds the
     * login's appId and uid.
     */
    private Pair<Integer, Long> getConnectionInfo() {
        // 2: connected
        if (connection.getConnState().getState() != 2) {
            return null;
        }
        LoginSession loginSession = connection.getLoginSession();
        LoginInfo loginInfo = loginSession == null ? null : loginSession.getLoginInfo();
        return loginInfo == null ? null : new Pair<>(loginInfo.appId, loginInfo.uid);
    }

    @Override
    public void uploadTokens(final UidWrapper uid, final int selectType, final int clientVersion, final int brand, @Nullable final List<ClientToken> tokens, @Nullable final UploadTokenCallback callback) {
        // The login's appId and uid go into the builder, while the uid argument is set separately
        // through delUid.
        Pair<Integer, Long> info = getConnectionInfo();
        if (info == null) {
            PushSdk.logError("bigo-push", "uploadTokenToServer not connected.");
            return;
        }

        if (tokens == null || tokens.size() == 0) {
            PushSdk.logError("bigo-push", "uploadMultiTokenToServer, tokens is empty");
            return;
        }

        // The select type is mapped through TokenInfo.validateTokenType; -1 means it cannot be
        // sent, so the upload is abandoned.
        int serviceSelectType = TokenInfo.validateTokenType(selectType);
        if (serviceSelectType == -1) {
            PushSdk.logError("bigo-push", "uploadMultiTokenToServer, token type is -1, selectType=" + selectType);
            return;
        }

        final UpdateMultiTokenReq.Builder builder = new UpdateMultiTokenReq.Builder(info.first, info.second);
        builder.delUid(uid.uid64());
        builder.selectType(serviceSelectType);
        builder.version(clientVersion);
        builder.brand(brand);
        builder.country(pushService.getCountryCode());
        // Tokens whose type maps to -1 are skipped one at a time rather than failing the whole
        // upload. If all of them are skipped, the request still goes out with no tokens.
        for (ClientToken token : tokens) {
            int tokenType = TokenInfo.validateTokenType(token.tokenType());
            if (-1 != tokenType) {
                builder.addToken(tokenType, token.updateTime(), token.token());
            }
        }

        final UpdateMultiTokenReq req = builder.build();
        PushSdk.logInfo("bigo-push", "uploadMultiTokenToServer, " + req.describe());
        connection.send(new RequestTask<UpdateMultiTokenRes>(req) {
            @Override
            public void onTimeout() {
                if (callback == null) {
                    return;
                }
                // 13 is the result code reported for a timeout; removeTokens uses the same value.
                callback.onFailure(13);
            }

            @Override
            public void onSuccess(UpdateMultiTokenRes resp) {
                // A null response is logged, and the method returns without calling the callback.
                if (resp == null) {
                    PushSdk.logError("bigo-push", "recv uploadMultiTokenToServer response= null");
                    return;
                }
                if (resp.getResCode() == 0) { // ok
                    // Only a zero result code stores the select type, and it stores the caller's
                    // raw selectType, not the mapped value sent to the server.
                    TokenStorage.setServiceSelectType(selectType);
                }
                PushSdk.logInfo("bigo-push", "recv uploadMultiTokenToServer res=" + resp.describe());
                if (callback == null) {
                    return;
                }
                // The callback receives the result code whether or not it is zero. It also
                // receives the tokens the server marked invalid, converted to ClientToken objects.
                callback.onResult(resp.getResCode(), TokenInfo.toClientTokens(resp.getInvalidTokens()));
            }
        });
    }

    /**
     * remove the uid's tokens from server.
     */
    @Override
    public void removeTokens(final UidWrapper uid, final RemoveTokenCallback callback) {
        Pair<Integer, Long> info = getConnectionInfo();
        if (info == null) {
            PushSdk.logError("bigo-push", "removeTokenFromServer not connected.");
            return;
        }

        // This request is built from the login's appId and the argument uid; the login uid in the
        // pair is not used.
        final RemoveMultiTokenReq req = new RemoveMultiTokenReq.Builder(info.first, uid.uid64()).build();
        PushSdk.logInfo("bigo-push", "removeMultiToken, uid=" + uid.uid64());
        connection.send(new RequestTask<RemoveMultiTokenRes>(req) {
            @Override
            public void onTimeout() {
                if (callback == null) {
                    return;
                }
                // On timeout the same onRemoveSuccess method receives 13 as its result, so callers
                // must check the code to tell a timeout from a reply.
                callback.onRemoveSuccess(13);
            }

            @Override
            public void onSuccess(RemoveMultiTokenRes resp) {
                if (resp == null) {
                    PushSdk.logError("bigo-push", "recv removeMultiToken response= null");
                    return;
                }

                PushSdk.logInfo("bigo-push", "recv removeMultiToken resCode=" + resp.getSeqResult());
                if (callback == null) {
                    return;
                }
                callback.onRemoveSuccess(resp.getSeqResult());
            }
        });
    }
}
