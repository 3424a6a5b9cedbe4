package app.dns.bridge;

import java.io.IOException;

import okhttp3.b0;
import okhttp3.n;

/**
 * Both failure paths store failCount + 1, while a 200 leaves the record as is. The next host is
 * pinged in every case.
 */
class PingCallback implements okhttp3.u_2 {
    final int failCount;
    final PingTask pingTask;
    final n url;

    PingCallback(PingTask task, n httpUrl, int failCount) {
        this.pingTask = task;
        this.url = httpUrl;
        this.failCount = failCount;
    }

    @Override
    public void z(okhttp3.v_2 call, IOException e) {
        PingStatus.saveFailure(this.url.a(), this.failCount + 1);
        this.pingTask.pingNext();
    }

    @Override
    public void z(okhttp3.v_2 call, b0 response) throws IOException {
        if (response.h() != 200) {
            PingStatus.saveFailure(this.url.a(), this.failCount + 1);
        }
        sg.bigo.common.d.z(response);
        this.pingTask.pingNext();
    }
}
