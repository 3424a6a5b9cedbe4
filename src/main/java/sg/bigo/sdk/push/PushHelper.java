/*
 * Sends push statistics reports and runs tasks under a partial wake lock. The three public report
 * methods all go through reportEvent, which logs every call but passes only event 100 on to
 * PushSdk.reportEvent, as a string map tagged with a per-uid report sequence. runEnsured holds a
 * wake lock while the wrapped task runs and releases it when the task ends. It falls back to a
 * plain handler post when no context or power service is available.
 */
package sg.bigo.sdk.push;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.sdk.push.msg.PushMessageStore;
import sg.bigo.sdk.push.msg.model.PushRecord;

public class PushHelper {

    public static void reportSimple(int eventCode, UidWrapper uid, int pushType, int pushMsgType) {
        // Used when there is no record, so seq, subtype and delay are 0 and there is no stat JSON.
        reportEvent(eventCode, uid, pushType, 0, pushMsgType, 0, 0, null);
    }

    public static void reportPush(int eventCode, UidWrapper uid, PushRecord record) {
        reportEvent(eventCode, uid, record.origin, record.seq, record.type, record.subType, 0, record.getStat());
    }
    public static void reportPushDelayed(int eventCode, UidWrapper uid, PushRecord record, long delayedTime) {
        reportEvent(eventCode, uid, record.origin, record.seq, record.type, record.subType, delayedTime, record.getStat());
    }

    private static void reportEvent(int eventCode, UidWrapper uid, int pushType, long seq, int pushMsgType, int pushMsgSubType, long delayTimeMillis, String stat) {
        PushSdk.logInfo("bigo-push", "report, needReport=false" +
                ", uid=" + uid + ", event=" + eventCode + ", push_type=" + pushType + ", msg_seqId=" + seq +
                ", push_msg_type=" + pushMsgType +  ", push_msg_sub_type=" + pushMsgSubType +
                ", delay_time=" + delayTimeMillis + ", stat_json=" + stat);

        //add for push statistic
        if (eventCode != 100) {
            PushSdk.logInfo("bigo-push", "no need report return, event=" + eventCode);
            return;
        }
        //report push event for statistic
        int currentSeq = PushRegistrar.getInstance().nextReportSeq(uid);

        Map<String, String> attributes = new HashMap<>(32);
        // A null or empty stat is left out of the map, not sent as an empty value.
        if (!TextUtils.isEmpty(stat)) {
            attributes.put("stat", stat);
        }
        // Masking renders the int as unsigned, so a sequence of -1 is reported as 4294967295.
        attributes.put("report_seq", String.valueOf(0xFFFFFFFFL & currentSeq));
        attributes.put("push_event", String.valueOf(eventCode));
        attributes.put("push_type", String.valueOf(pushType));
        attributes.put("msg_seqid", String.valueOf(seq));
        attributes.put("push_msg_type", String.valueOf(pushMsgType));
        attributes.put("push_msg_sub_type", String.valueOf(pushMsgSubType));
        attributes.put("real_time", String.valueOf(SystemClock.elapsedRealtime()));
        // Only delays strictly over 1000 ms are attached. For example, 1000 is omitted and 1001 is
        // included. real_time is milliseconds since boot.
        if (delayTimeMillis > 1000) {
            attributes.put("delay_time", String.valueOf(delayTimeMillis));
        }
        PushSdk.reportEvent("050101019", attributes);
    }

    /**
     *通过WakeLock的方式在异步线程中执行task，防止CPU待机导致task执行失败
     */
    public static void runEnsured(final Context context, Handler h,final Runnable task,String wlTag){
        // A null handler or task makes this a silent no-op.
        if (h == null || task == null) {
            return;
        }


        // Without a context no wake lock can be taken, so the task is just posted.
        if (context == null) {
            h.post(task);
            return;
        }

        PowerManager pwManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pwManager == null) {
            h.post(task);
            return;
        }


        final PowerManager.WakeLock wakeLock = pwManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wlTag);
        // Not reference counted, so the single release in the finally block frees the lock however
        // often it was acquired.
        wakeLock.setReferenceCounted(false);
        //为了防止已经acquire的wl永远held住，这里指定一个30s的timeout，
        wakeLock.acquire(30 * 1000L);
        PushMessageStore.ensureProviderPost(context, h, new Runnable() {
            @Override
            public void run() {
                // A task that throws an Exception is logged and reported as error 2 and does not
                // escape the wrapper. The finally block releases the wake lock either way.
                try {
                    task.run();
                } catch (Exception e) {
                    PushSdk.logException("bigo-push", "ensure run task error", e);
                    PushSdk.reportError(2, "ensure run task error，" + e.toString());
                } finally {
                    // If the 30 s timeout has already freed the lock, it is no longer held and no
                    // release is attempted.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }
        });

    }
}
