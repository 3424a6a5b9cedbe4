/*
 * Defines the common interface for the objects ReportRouter.senderFor returns. The three report
 * methods take the same type, priority and event-pair list arguments and differ only in the form
 * of the payload.
 */
package sg.bigo.sdk.blivestat.report;

import android.util.Pair;

import java.util.HashMap;
import java.util.List;

import sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfoProto;

public interface Sender {
    void triggerSend(boolean retryFail);

    void reportEvent(int type, String content, HashMap<String, String> extra, int priority, List<Pair<String, Long>> events);

    void reportInfo(int type, StaticsInfoProto proto, int priority, List<Pair<String, Long>> events);

    void reportBytes(int type, byte[] bytes, int priority, List<Pair<String, Long>> events);

    void setResultCallback(SendResultCallback callback);
}
