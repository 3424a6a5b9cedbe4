/*
 * Maps numeric send types to Sender objects and fans lifecycle calls out to two singletons:
 * HttpStatSender, obtained with a Context, and NullSender. Type 1 with a Context gives
 * HttpStatSender and type 2 gives NullSender. Any other type, or type 1 without a Context, gives
 * the logging NoopSender.
 */
package sg.bigo.sdk.blivestat.report;

import android.content.Context;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;

import sg.bigo.sdk.blivestat.AdvancedStatController;
import sg.bigo.sdk.blivestat.StatCallback;
import sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfoProto;
import sg.bigo.sdk.blivestat.log.LogRouter;
import sg.bigo.sdk.blivestat.report.empty.NullSender;
import sg.bigo.sdk.blivestat.net.retry.HttpStatSender;

/**
 * Picks a Sender by send type and drives the HTTP sender and the null controller together.
 */
public class ReportRouter {
    /**
     * NoopSender keeps no state, so one instance serves every caller.
     */
    private static Sender emptySender = new NoopSender();

    /**
     * Calls start on the HTTP stat controller first, then on the NullSender controller, whose
     * start does nothing.
     */
    public static void flush(Context context) {
        getStat(context).start();
        getCore().start();
    }

    /**
     * Calls flush on both controllers, the HTTP side first.
     */
    public static void pause(Context context) {
        getStat(context).flush();
        getCore().flush();
    }

    public static Sender senderFor(Context context, int sdkSendType) {
        if (sdkSendType != 1) {
            return sdkSendType != 2 ? emptySender : NullSender.getInstance();
        } else if (context == null) {
            return emptySender;
        } else {
            return HttpStatSender.getInstance(context);
        }
    }

    /**
     * Sends through types 1 and 2 in turn. With a null Context, type 1 resolves to NoopSender, so
     * that half only writes a debug line.
     */
    public static void triggerSend(Context context, boolean retryFail) {
        senderFor(context, 1).triggerSend(retryFail);
        senderFor(context, 2).triggerSend(retryFail);
    }

    /**
     * Returns the same HttpStatSender singleton that senderFor gives for type 1, seen through its
     * StatCallback interface.
     */
    public static StatCallback getStat(Context context) {
        return HttpStatSender.getInstance(context);
    }

    public static AdvancedStatController getCore() {
        return NullSender.getInstance();
    }

    /**
     * Handles unknown send types. Each method only writes a debug line through LogRouter, and that
     * line is dropped when no Logger delegate is set.
     */
    private static class NoopSender implements Sender {
        @Override
        public void setResultCallback(SendResultCallback callback) {
            LogRouter.debug("BLiveStatisSDK", "setSenderResultCallback from empty sender");
        }

        @Override
        public void reportBytes(int type, byte[] data, int priority, List<Pair<String, Long>> events) {
            LogRouter.debug("BLiveStatisSDK", "reportEventData for byte from empty sender");
        }

        @Override
        public void reportInfo(int type, StaticsInfoProto indata, int priority, List<Pair<String, Long>> events) {
            LogRouter.debug("BLiveStatisSDK", "reportEventData for info from empty sender");
        }

        @Override
        public void reportEvent(int type, String event, HashMap<String, String> values, int priority, List<Pair<String, Long>> events) {
            LogRouter.debug("BLiveStatisSDK", "reportEventData for event from empty sender");
        }

        @Override
        public void triggerSend(boolean sendAll) {
            LogRouter.debug("BLiveStatisSDK", "triggerSend from empty sender");
        }
    }
}
