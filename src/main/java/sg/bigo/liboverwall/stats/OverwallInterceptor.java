package sg.bigo.liboverwall.stats;

import java.io.IOException;

import okhttp3.b0;
import okhttp3.n;
import okhttp3.o;
import okhttp3.s;

import sg.bigo.liboverwall.NetChanWrapper;

public class OverwallInterceptor implements o {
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
    public b0 z(o.z chain) throws IOException {
        s request = chain.request();
        n url = request.c();
        this.ensureNetChan();
        ErrorCodeStats stats = (ErrorCodeStats)NetChanWrapper.getInstance().getNetChan(this.netChanName);
        try {
            b0 response = chain.proceed(request);
            if(stats != null) {
                if(response.p()) {
                    stats.recordSuccess();
                }
                else {
                    stats.recordAttempt();
                    stats.record(url.a(), response.h());
                }
            }
            return response;
        }
        catch(Exception e) {
            if(stats != null) {
                stats.recordAttempt();
                stats.record(url.a(), 0);
            }

            throw e;
        }
    }
}
