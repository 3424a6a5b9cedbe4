/*
 * Host-supplied network layer that sends token uploads and removals to the server and reports back
 * through the given callbacks.
 */
package sg.bigo.sdk.push.token;

import java.util.List;

import sg.bigo.sdk.push.UidWrapper;

public interface TokenSyncDelegate {
    void uploadTokens(UidWrapper uidWrapper, int selectType, int clientVersion, int brand, List<ClientToken> list, UploadTokenCallback uploadTokenCallback);

    void removeTokens(UidWrapper uidWrapper, RemoveTokenCallback removeTokenCallback);
}
