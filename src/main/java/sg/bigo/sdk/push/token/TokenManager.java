/*
 * Contract for storing push tokens, uploading them to a server through a TokenSyncDelegate and
 * removing stale ones.
 */
package sg.bigo.sdk.push.token;

import androidx.annotation.NonNull;

public interface TokenManager {
    void removeInvalidVisitorTokens();

    void clearUploadTokens();

    void uploadPendingTokens();

    int getSelectType();

    void saveTokenAndUpload(String token, int type);

    void setSyncDelegate(@NonNull TokenSyncDelegate tokenSyncDelegate);
}
