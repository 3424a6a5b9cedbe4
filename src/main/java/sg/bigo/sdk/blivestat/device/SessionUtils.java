/*
 * Keeps a process-wide session id and per-type event sequence counters. generateSession creates an
 * id only when none is set and resets the counters. clearSession drops the id so that the next
 * generateSession starts a new session. Counters are created lazily on first use.
 */
package sg.bigo.sdk.blivestat.device;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.RestrictTo;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import sg.bigo.sdk.blivestat.log.LogRouter;

public class SessionUtils {
    private static String sessionId;
    /**
     * Counters are keyed by event type and are cleared only when a new session id is generated,
     * not by clearSession.
     */
    private static SparseArray<AtomicInteger> eventSeqs = new SparseArray<>();

    public static String getSessionId() {
        return sessionId;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void generateSession() {
        if (!TextUtils.isEmpty(sessionId)) {
            return;
        }
        try {
            // The id is the first 20 characters of Md5Util.md5 applied to a random UUID string.
            // Any exception, including a result shorter than 20 characters, leaves the id unset
            // and is only logged.
            sessionId = Md5Util.md5(UUID.randomUUID().toString()).substring(0, 20);
            eventSeqs.clear();
            LogRouter.error("SessionUtils", "generate new session:%s" + sessionId);
        } catch (Exception e) {
            LogRouter.info("SessionUtils", "generateSession exception:" + e);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void clearSession() {
        sessionId = null;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int getEventSeq(int type) {
        try {
            AtomicInteger seq = eventSeqs.get(type);
            if (seq == null) {
                seq = new AtomicInteger(0);
                eventSeqs.put(type, seq);
            }
            return seq.get();
        } catch (Exception e) {
            LogRouter.info("SessionUtils", "getEventSeq exception:" + e);
        }
        return 0;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int incAndGetEventSeq(int type) {
        try {
            AtomicInteger seq = eventSeqs.get(type);
            if (seq == null) {
                seq = new AtomicInteger(0);
                eventSeqs.put(type, seq);
            }
            int seqno = seq.incrementAndGet();
            LogRouter.error("SessionUtils", "incAndGetEventSeq seq=" + seqno + ", uri=" + type + ", sessionId=" + sessionId);
            return seqno;
        } catch (Exception e) {
            LogRouter.info("SessionUtils", "incAndGetEventSeq exception:" + e);
        }
        return 0;
    }
}
