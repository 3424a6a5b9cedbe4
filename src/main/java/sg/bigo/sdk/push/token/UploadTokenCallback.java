/*
 * Callback for upload outcomes: a failure code, or a result code with tokens.
 */
package sg.bigo.sdk.push.token;

import java.util.List;

public interface UploadTokenCallback {
    void onFailure(int code);

    void onResult(int resCode, List<ClientToken> list);
}
