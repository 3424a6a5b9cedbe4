/*
 * Forwards page load timing to registered page callbacks as a JSON object with start_time and
 * load_time; the activation hooks do nothing.
 */
package sg.bigo.web.handlers;

import org.json.JSONObject;

import sg.bigo.web.jsbridge.core.NativeObservable;
import sg.bigo.web.utils.JsonUtils;

public class ReportObservable extends NativeObservable {


    /**
     * Dispatches immediately on each call and keeps no state.
     */
    public void reportLoadTime(Long startTime, Long loadTime ) {
        JSONObject jsonArg = new JSONObject();
        JsonUtils.putObject(jsonArg, "start_time", startTime);
        JsonUtils.putObject(jsonArg, "load_time", loadTime);
        this.dispatchToCallbacks(jsonArg);
    }

    @Override
    public void onInactive() {

    }

    @Override
    public String getName() {
        return "ReportObservable";
    }

    @Override
    public void onActive() {

    }
}
