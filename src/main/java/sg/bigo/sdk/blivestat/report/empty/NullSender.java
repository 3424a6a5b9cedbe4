/*
 * Provides one shared object that implements both Sender and AdvancedStatController with bodies
 * that ignore every argument. ReportRouter hands it out for send type 2 and from getCore, so those
 * callers always receive a non-null object.
 */
package sg.bigo.sdk.blivestat.report.empty;

import android.util.Pair;

import java.util.HashMap;
import java.util.List;

import sg.bigo.sdk.blivestat.AdvancedStatController;
import sg.bigo.sdk.blivestat.StatEventListener;
import sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfoProto;
import sg.bigo.sdk.blivestat.report.SendResultCallback;
import sg.bigo.sdk.blivestat.report.Sender;

/**
 * Serves as the Sender for send type 2 and as the controller returned by ReportRouter.getCore.
 * Every method does nothing.
 */
public class NullSender implements Sender, AdvancedStatController {
    /**
     * Private so that code outside this class cannot construct another instance.
     */
    private NullSender() {
    }

    /**
     * The holder class is loaded, and the instance created, on the first getInstance call. JVM
     * class initialization makes that creation happen once without explicit locking.
     */
    private static class Holder {
        static NullSender instance = new NullSender();
    }

    public static NullSender getInstance() {
        return Holder.instance;
    }

    @Override
    public void reportEvent(int type, String event, HashMap<String, String> values, int priority, List<Pair<String, Long>> events) {
    }

    @Override
    public void reportInfo(int type, StaticsInfoProto indata, int priority, List<Pair<String, Long>> events) {
    }

    @Override
    public void reportBytes(int type, byte[] data, int priority, List<Pair<String, Long>> events) {
    }

    @Override
    public void triggerSend(boolean sendAll) {
    }

    @Override
    public void start() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void setListener(StatEventListener listener) {
    }

    @Override
    public void setResultCallback(SendResultCallback callback) {
    }
}
