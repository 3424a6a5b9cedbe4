package sg.bigo.sdk.blivestat.report;

import android.util.Pair;

import java.util.List;

/**
 * Failure and success hooks for cached sends, installed through Sender.setResultCallback.
 */
public interface SendResultCallback {
    void onSendFailure(int dataType, byte[] data, int priority, List<Pair<String, Long>> events);

    void onSendSuccess(String key, byte[] data, int priority, long createTime);
}
