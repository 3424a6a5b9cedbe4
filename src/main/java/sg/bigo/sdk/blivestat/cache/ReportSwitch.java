/*
 * Holds one process-wide state code and a per-uri set of allowed event tags, and answers whether a
 * report for a given uri and tag may be sent. State -1 means no state yet, 0 blocks everything, 1
 * and 2 allow only whitelisted entries, 3 allows everything, and any other value blocks.
 */
package sg.bigo.sdk.blivestat.cache;

import android.util.SparseArray;

import java.util.Set;

public final class ReportSwitch {

    private ReportSwitch() {
    }

    public static ReportSwitch getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static ReportSwitch INSTANCE = new ReportSwitch();
    }

    /**
     * Volatile so that a state written on one thread is seen by readers on other threads; -1 is
     * the unset marker that isUnset checks.
     */
    private volatile int state = -1;
    private SparseArray<Set<String>> eventWhitelist = null;

    boolean isUnset() {
        return state == -1;
    }

    private boolean isStateValid() {
        return state >= 0 && state <= 3;
    }

    boolean isTypeAllowed(int uri) {
        return isAllowed(uri, null);
    }

    boolean isAllowed(int uri, String eventTag) {
        if (isStateValid()) {
            switch (state) {
                case 0:
                    return false;
                case 1:
                case 2:
                    // allowed only if the uri (and the tag, when given) is in the whitelist
                    return eventWhitelist != null
                            && eventWhitelist.size() > 0
                            && eventWhitelist.get(uri) != null
                            && (eventTag == null || eventWhitelist.get(uri).contains(eventTag));
                case 3:
                    return true;
            }
        }
        return false;
    }
}
