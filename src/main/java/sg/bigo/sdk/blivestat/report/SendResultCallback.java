package sg.bigo.sdk.blivestat.report;

import android.util.Pair;

import java.util.List;

/**
 * Result hooks for byte-payload and URL sends, installed through Sender.setResultCallback.
 */
public interface SendResultCallback {
    void onBytesResult(int type, byte[] data, int count, List<Pair<String, Long>> events);

    void onUrlResult(String url, byte[] data, int count, long time);
}
