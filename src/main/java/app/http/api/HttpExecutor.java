package app.http.api;

import androidx.annotation.NonNull;

import app.lifecycle.Initializable;

import java.io.IOException;
import java.util.Map;

import okhttp3.b0;
import okhttp3.t;

public interface HttpExecutor extends Initializable {
    /**
     * headers may be null or empty; url and body must not be null.
     */
    public b0 execute(@NonNull String url, @NonNull t body, Map<String, String> headers) throws IOException;
}
