/*
 * Lets one HttpSettings object serve three HTTP library callbacks at once. The port map and auth
 * key are read from it on each call, and each ready batch of HttpStatUnit records goes to its
 * reportStats. Nothing is cached, so changes in HttpSettings show up on the next call.
 */
package app.dns.bridge;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

import sg.bigo.bigohttp.callbacks.AuthKeyProvider;
import sg.bigo.bigohttp.callbacks.CounterMapProvider;
import sg.bigo.bigohttp.stat.HttpStatUnit;
import sg.bigo.bigohttp.stat.StatBatchCallback;

public class StatsDelegate implements AuthKeyProvider, CounterMapProvider, StatBatchCallback {

    private final HttpSettings delegate;

    public StatsDelegate(HttpSettings delegate) {
        this.delegate = delegate;
    }

    @Override
    @NonNull
    public HashMap<String, Integer> getPortMap() {
        return delegate.getPortMap();
    }

    @Override
    public String getAuthKey() {
        return delegate.getAuthKey();
    }

    @Override
    public void onBatchReady(ArrayList<HttpStatUnit> batch) {
        delegate.reportStats(batch);
    }
}
