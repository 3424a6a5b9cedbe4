/*
 * Keeps the device's push tokens in sync with a server through a TokenSyncDelegate that the host
 * must set, since the default one only logs an error. saveTokenAndUpload stores a token and calls
 * uploadPendingTokens, which checks the retry limit, drops the FCM token when FCM is disabled and
 * passes the rest to uploadMultiTokens. That method skips sets flagged as not needing upload,
 * picks one token type, works out which uid's tokens should be deleted, counts the attempt and
 * calls the delegate. The delegate's result code then drives saving the uploaded set, flagging
 * invalid tokens or retrying five minutes later.
 */
package sg.bigo.sdk.push.token;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sg.bigo.sdk.push.PushChannelConfig;
import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.PushUtils;
import sg.bigo.sdk.push.UidWrapper;
import sg.bigo.sdk.push.fcm.FcmPush;
import sg.bigo.sdk.push.util.ThreadPool;

public class TokenManagerImpl implements TokenManager {
    /**
     * Once the retry count passes 3, uploads stay blocked until this long has elapsed since the
     * last counted upload.
     */
    private static final long retryWindowMillis = TimeUnit.HOURS.toMillis(1);
    private static final long retryDelayMillis = TimeUnit.MINUTES.toMillis(5);
    /**
     * Guarded by lock; incremented for each upload handed to the delegate and reset on result code
     * 0 or when the window expires.
     */
    private int retryTimes = 0;
    private long lastUploadTime = 0;
    private final Object lock = new Object();
    /**
     * Placeholder until setSyncDelegate is called: uploads and removals reach only these log lines
     * and no callback is ever invoked.
     */
    private TokenSyncDelegate syncDelegate = new TokenSyncDelegate() {
        @Override
        public void uploadTokens(UidWrapper uidWrapper, int selectType, int clientVersion, int brand, List<ClientToken> list, UploadTokenCallback uploadTokenCallback) {
            PushSdk.logError("bigo-push", "TokenSyncDelegate.uploadTokenToServer empty called.");
        }

        @Override
        public void removeTokens(UidWrapper uidWrapper, RemoveTokenCallback removeTokenCallback) {
            PushSdk.logError("bigo-push", "TokenSyncDelegate.removeTokenFromServer empty called.");
        }
    };

    private void scheduleRetry() {
        // Runs uploadPendingTokens again after five minutes, so the retry passes through
        // canRetryUpload and the needsUpload check like any other call.
        ThreadPool.schedule(new Runnable() {
            @Override
            public final void run() {
                TokenManagerImpl.this.uploadPendingTokens();
            }
        }, retryDelayMillis);
    }

    private boolean canRetryUpload() {
        synchronized (this.lock) {
            // Counts 0 through 3 pass, so four counted uploads reach the delegate before the gate
            // closes; at 4, a call within an hour of the last upload is refused, and a later call
            // resets the count to 0 and proceeds.
            if (this.retryTimes <= 3) {
                return true;
            }
            if (System.currentTimeMillis() - this.lastUploadTime < retryWindowMillis) {
                return false;
            }
            this.retryTimes = 0;
            return true;
        }
    }

    @Override
    public void removeInvalidVisitorTokens() {
        final UidWrapper uidWrapper = PushUtils.getCurrentUid();
        this.syncDelegate.removeTokens(PushUtils.getCurrentUid(), new RemoveTokenCallback() {
            @Override
            public void onRemoveSuccess(int resCode) {
                PushSdk.logInfo("bigo-push", "invalid token response, uid=" + uidWrapper + ", res=" + resCode);
            }

            @Override
            public void onRemoveFailure(int error) {
                PushSdk.logError("bigo-push", "invalid token fail, uid=" + error);
            }
        });
    }

    @Override
    public void clearUploadTokens() {
        UploadTokens.clear();
    }

    @Override
    public void uploadPendingTokens() {
        if (!canRetryUpload()) {
            PushSdk.logError("bigo-push", "checkRetryUpload fail.");
            return;
        }
        Map<Integer, ClientToken> clientTokens = ClientToken.getClientTokens();
        // Key 1 holds the FCM token; it is dropped before the empty check and type selection so a
        // disabled FCM channel can't be uploaded or chosen.
        if (clientTokens.containsKey(1) && !PushChannelConfig.isFcmEnabled(PushSdk.getAppContext())) {
            clientTokens.remove(1);
            PushSdk.logError("bigo-push", "onUploadTokenToServer has fcm token but fcm is not enabled.");
        }
        if (clientTokens.size() == 0) {
            PushSdk.logError("bigo-push", "onUploadTokenToServer but no available token");
        } else {
            uploadMultiTokens(PushUtils.getCurrentUid(), clientTokens);
        }
    }

    @Override
    public void saveTokenAndUpload(String token, int type) {
        // The token is saved before uploading, so even a refused or skipped upload leaves it
        // stored for a later uploadPendingTokens call.
        new ClientToken(type, token).save();
        uploadPendingTokens();
    }

    @Override
    public int getSelectType() {
        return TokenStorage.getServiceSelectType();
    }

    @Override
    public void setSyncDelegate(@NonNull TokenSyncDelegate tokenSyncDelegate) {
        this.syncDelegate = tokenSyncDelegate;
    }

    private synchronized void uploadMultiTokens(UidWrapper uidWrapper, Map<Integer, ClientToken> map) {
        PushSdk.logInfo("bigo-push", "uploadMultiTokenToServer uid = " + uidWrapper + ", tokens = " + map.size());
        // UploadCheck is built from the uid, brand value, ROM version and tokens; when its
        // needsUpload is false the method returns before counting an attempt.
        final UploadTokens.UploadCheck uploadCheck = new UploadTokens.UploadCheck(uidWrapper, UploadTokens.BrandType.getBrandValue(Build.MANUFACTURER), PushUtils.getRomVersion(), map);
        if (!uploadCheck.needsUpload) {
            PushSdk.logInfo("bigo-push", "uploadMultiTokenToServer, not change return.");
            return;
        }
        // -1 asks the selector to consider every type in its fixed order; -1 back means no enabled
        // channel has a token.
        final int selectTokenType = TokenTypeSelector.selectTokenType(-1, map);
        if (selectTokenType == -1) {
            PushSdk.logError("bigo-push", "uploadMultiTokenToServer, no valid token return.");
            return;
        }
        // Done before the attempt is counted; it may also persist a new delete uid as a side
        // effect.
        final UidWrapper deleteUid = resolveDeleteUid(uploadCheck.savedUid, uidWrapper);
        synchronized (this.lock) {
            // Count and time change together under lock so canRetryUpload never sees one updated
            // without the other.
            this.retryTimes++;
            this.lastUploadTime = System.currentTimeMillis();
        }
        Log.d("bigo-push", "retryTimes= " + this.retryTimes);
        // The uid given to the delegate is the one from resolveDeleteUid, not necessarily the
        // current uid.
        this.syncDelegate.uploadTokens(deleteUid, selectTokenType, uploadCheck.clientVersion, uploadCheck.brand, uploadCheck.tokenList(), new UploadTokenCallback() {
            @Override
            public void onFailure(int resCode) {
                // onFailure only reports; it neither schedules a retry nor resets the count, so
                // repeated failures close the retry gate.
                UploadTokens uploadTokens = uploadCheck.toUploadTokens();
                TokenReporter.reportTokenUploaded(resCode, uploadCheck.brand, selectTokenType, uploadTokens);
            }

            @Override
            public void onResult(int resCode, List<ClientToken> list) {
                UploadTokens uploadTokens = uploadCheck.toUploadTokens();
                TokenReporter.reportTokenUploaded(resCode, uploadCheck.brand, selectTokenType, uploadTokens);
                // Code 0 persists the uploaded set and clears the count; 203 carries the rejected
                // tokens in list; 500 and 501 retry after five minutes; any other code is only
                // reported.
                if (resCode == 0) {
                    TokenManagerImpl.this.handleUploadResult(deleteUid, selectTokenType, uploadTokens);
                    synchronized (TokenManagerImpl.this.lock) {
                        TokenManagerImpl.this.retryTimes = 0;
                    }
                    Log.d("bigo-push", "reset retryTimes= " + TokenManagerImpl.this.retryTimes);
                } else if (resCode == 203) {
                    TokenManagerImpl.this.handleUploadPartialSuccess(list);
                } else if (resCode == 500 || resCode == 501) {
                    TokenManagerImpl.this.scheduleRetry();
                }
            }
        });
    }

    private UidWrapper resolveDeleteUid(UidWrapper uploadedUid, UidWrapper currentUid) {
        UidWrapper fallbackUid = PushUtils.getFallbackUid();
        UidWrapper deleteUid = TokenStorage.getDeleteUid();
        Log.i("bigo-push", "getDeleteVisitorUid, uploadedUid=" + uploadedUid + ", currentUid=" + currentUid + ", visitorUid=" + fallbackUid + ", deleteUid=" + deleteUid);
        // The stored delete uid is kept unless the previously uploaded uid is valid, differs from
        // the current uid, equals the fallback uid and is not already stored; for example, an
        // earlier upload under the fallback uid followed by a different current uid makes the
        // fallback uid the new delete uid.
        if (uploadedUid == null || !uploadedUid.isValid() || uploadedUid.equals(currentUid) || !uploadedUid.equals(fallbackUid) || uploadedUid.equals(deleteUid)) {
            return deleteUid;
        }
        PushSdk.logInfo("bigo-push", "save delete visitor uid=" + uploadedUid);
        TokenStorage.saveDeleteUid(uploadedUid);
        return uploadedUid;
    }

    /**
     * Runs only after result code 0: the uploaded set is saved and the selected type written, an
     * earlier invalid-token flag is cleared and reported as fixed, then tokens under the delete
     * uid are removed.
     */
    private synchronized void handleUploadResult(UidWrapper uidWrapper, int selectType, @NonNull UploadTokens uploadTokens) {
        uploadTokens.save();
        TokenStorage.setSelectType(selectType);
        if (TokenStorage.isInvalidTokenExisted()) {
            TokenStorage.setInvalidTokenExisted(false);
            TokenReporter.reportTokenFixed(uploadTokens);
        }
        removeVisitorTokens(uidWrapper);
    }

    private synchronized void handleUploadPartialSuccess(List<ClientToken> list) {
        if (list != null && !list.isEmpty()) {
            TokenReporter.reportTokenInvalid(list);
            TokenStorage.setInvalidTokenExisted(true);
            for (ClientToken invalidToken : list) {
                // One type 1 entry in the invalid list is enough to delete the FCM instance id
                // once; null entries are skipped.
                if (invalidToken != null && invalidToken.tokenType() == 1) {
                    FcmPush.deleteInstanceId();
                    break;
                }
            }
        } else {
            PushSdk.logError("bigo-push", "handleUploadPartialSuccess invalidTokens is empty.");
        }
    }

    private void removeVisitorTokens(final UidWrapper uidWrapper) {
        // A null or invalid uid leaves nothing to remove, so no request is sent.
        if (uidWrapper != null) {
            if (!uidWrapper.isValid()) {
                return;
            }
            PushSdk.logInfo("bigo-push", "remove visitor tokens, uid=" + uidWrapper);
            this.syncDelegate.removeTokens(uidWrapper, new RemoveTokenCallback() {
                @Override
                public void onRemoveSuccess(int resCode) {
                    PushSdk.logInfo("bigo-push", "remove visitor tokens success, uid=" + uidWrapper + ", res=" + resCode);
                    if (resCode == 0) {
                        // Only code 0 replaces the stored delete uid with a zero uid, which
                        // resolveDeleteUid then reads on the next upload.
                        TokenStorage.saveDeleteUid(UidWrapper.newZeroUid());
                    }
                }

                @Override
                public void onRemoveFailure(int error) {
                    PushSdk.logError("bigo-push", "remove visitor tokens fail, error=" + error);
                }
            });
        }
    }
}
