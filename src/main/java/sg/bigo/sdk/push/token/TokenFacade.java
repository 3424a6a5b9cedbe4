/*
 * Process-wide entry point for push tokens that forwards each call to a single TokenManagerImpl
 * created with the class. As an EventCallback it receives new tokens, logs them and hands them to
 * saveToken, which stores the token and starts an upload.
 */
package sg.bigo.sdk.push.token;

import androidx.annotation.NonNull;

import sg.bigo.sdk.push.EventCallback;
import sg.bigo.sdk.push.PushSdk;

public class TokenFacade implements EventCallback {
    private static TokenFacade instance = new TokenFacade();
    private TokenManager manager = new TokenManagerImpl();

    private TokenFacade() {
    }

    public static TokenFacade getInstance() {
        return instance;
    }

    /**
     * synchronized serializes this with removeInvalidVisitorTokens on the singleton; saveToken is
     * not synchronized but also reaches the manager's upload path.
     */
    public synchronized void uploadPendingTokens() {
        this.manager.uploadPendingTokens();
    }

    synchronized void removeInvalidVisitorTokens() {
        this.manager.removeInvalidVisitorTokens();
    }

    public void saveToken(String token, int type) {
        this.manager.saveTokenAndUpload(token, type);
    }

    public void setSyncDelegate(@NonNull TokenSyncDelegate tokenSyncDelegate) {
        this.manager.setSyncDelegate(tokenSyncDelegate);
    }

    public int getSelectType() {
        return this.manager.getSelectType();
    }

    public void clearUploadTokens() {
        this.manager.clearUploadTokens();
    }

    @Override
    public void onNewToken(String token, int type) {
        PushSdk.logDebug("bigo-push", "onToken, type=" + type + ", token=" + token);
        saveToken(token, type);
    }
}
