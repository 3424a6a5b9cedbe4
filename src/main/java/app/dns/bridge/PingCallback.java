/*
 * Handles the result of one ping from PingTask. A network failure or any status other than 200
 * stores failCount + 1 for the host, e.g. 3 becomes 4. In every case it then asks PingTask for the
 * next host, so one bad host does not end the pass.
 */
package app.dns.bridge;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

class PingCallback implements Callback {
    final int failCount;
    final PingTask pingTask;
    final HttpUrl url;

    PingCallback(PingTask task, HttpUrl httpUrl, int failCount) {
        this.pingTask = task;
        this.url = httpUrl;
        this.failCount = failCount;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        PingStatus.saveFailure(this.url.host(), this.failCount + 1);
        this.pingTask.pingNext();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A 200 response stores nothing, leaving any earlier record as it was.
        if (response.code() != 200) {
            PingStatus.saveFailure(this.url.host(), this.failCount + 1);
        }
        // Closed before pingNext so the response's resources are released before the next request.
        okhttp3.internal.Util.closeQuietly(response);
        this.pingTask.pingNext();
    }
}
