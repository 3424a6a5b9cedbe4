/*
 * Receives the outcome of one upload. onFailure's error is null for HTTP error responses.
 */
package sg.bigo.framework.service.uploadfile;

public interface UploadCallback {

    void onSuccess(int statusCode, String reasonPhrase);

    void onFailure(int statusCode, String reasonPhrase, Throwable error);
}
