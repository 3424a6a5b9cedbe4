/*
 * One-call POST helper; BigoHttpClient implements it by sending the body with its User-Agent and
 * the given headers on the shared cookie-less client.
 */
package app.http.api;

import androidx.annotation.NonNull;

import app.lifecycle.Initializable;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;

public interface HttpExecutor extends Initializable {
    public Response execute(@NonNull String url, @NonNull RequestBody body, Map<String, String> headers) throws IOException;
}
