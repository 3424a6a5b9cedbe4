/*
 * OkHttp interceptor that tallies each request's outcome into the ErrorCodeStats registered under
 * its channel name, registering one first if none exists. A successful response counts as a
 * success. An unsuccessful response, or an exception from the rest of the chain, counts as an
 * attempt. In that case it also records, under the request's host, the status code, or 0 for an
 * exception.
 */
package sg.bigo.liboverwall.stats;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.liboverwall.NetChanWrapper;

public class OverwallInterceptor implements Interceptor {
    private String netChanName;

    public OverwallInterceptor(String netChanName) {
        super();
        this.netChanName = netChanName;
    }

    void ensureNetChan() {
        if(NetChanWrapper.getInstance().getNetChan(this.netChanName) == null) {
            NetChanWrapper.getInstance().registerNetChan(new ErrorCodeStats(this.netChanName));
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        this.ensureNetChan();
        ErrorCodeStats stats = (ErrorCodeStats)NetChanWrapper.getInstance().getNetChan(this.netChanName);
        try {
            Response response = chain.proceed(request);
            if(stats != null) {
                if(response.isSuccessful()) {
                    stats.recordSuccess();
                }
                else {
                    stats.recordAttempt();
                    // Only failures are broken down by host and code; successes just raise the two
                    // counters.
                    stats.record(url.host(), response.code());
                }
            }
            return response;
        }
        catch(Exception e) {
            if(stats != null) {
                stats.recordAttempt();
                stats.record(url.host(), 0);
            }

            // The exception is rethrown after recording, so the caller sees the original failure.
            throw e;
        }
    }
}
