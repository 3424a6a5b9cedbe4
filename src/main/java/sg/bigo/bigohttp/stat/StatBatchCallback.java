package sg.bigo.bigohttp.stat;

import java.util.ArrayList;

/**
 * callback when stats are ready
 */
public interface StatBatchCallback {
    /**
     * Receives a new list for each flush. The collector clears its own units right after this
     * call.
     */
    void onBatchReady(ArrayList<HttpStatUnit> list);
}
