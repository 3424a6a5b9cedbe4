/*
 * Picks a numeric send strategy for a possibly null URL, and executes a request, delivering its
 * Response to a Callback.
 */
package sg.bigo.bigohttp.linkd;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.Callback;

public interface LinkdChannel {
    int selectStrategy(@Nullable String str);
    void execute(Request request, Callback<Response> callback) throws IOException;
}
