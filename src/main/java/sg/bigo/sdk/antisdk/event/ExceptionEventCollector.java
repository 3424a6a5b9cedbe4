/*
 * Process-wide collector that keeps recent exception messages as timestamped events. It is capped
 * by a limit read from the SDK settings each time an event is added.
 */
package sg.bigo.sdk.antisdk.event;

import sg.bigo.sdk.antisdk.AntiSdkConfig;
import sg.bigo.sdk.antisdk.bio.models.ExceptionEventModel;
import sg.bigo.sdk.antisdk.callback.LimitProvider;
import sg.bigo.sdk.antisdk.common.SdkLogger;
import sg.bigo.sdk.antisdk.util.TextTruncator;

public class ExceptionEventCollector extends EventCollector {

    private static final String tag = ExceptionEventCollector.class.getSimpleName();

    /**
     * Created eagerly at class load, and through the base constructor it registers with
     * AntiSdkClient at that moment.
     */
    private static ExceptionEventCollector instance = new ExceptionEventCollector();

    private ExceptionEventCollector() {
    }

    public static ExceptionEventCollector getInstance() {
        return instance;
    }

    @Override
    public int getMaxSize() {
        // Example: a provider returning 0 or 2500 yields 5, and 2000 yields 2000; with no provider
        // set, the cap is 5.
        int limit = 5;
        LimitProvider limitProvider = AntiSdkConfig.getSettings().getLimitProvider();
        if (limitProvider != null) {
            limit = limitProvider.getLimit();
        }
        /*
         to convert invalid value to default 5
         1-2000 will be valid
          */
        return (limit > 2000 || limit <= 0) ? 5 : limit;
    }

    public void recordException(Throwable e) {
        if (e == null) {
            return;
        }
        SdkLogger.logError(tag, e.getMessage());
        // The message is cut to 127 characters when it is 128 or longer, and a null message stays
        // null.
        ExceptionEventModel eventModel = new ExceptionEventModel(TextTruncator.truncate(e.getMessage()), System.currentTimeMillis());
        addEvent(eventModel);
    }

}
