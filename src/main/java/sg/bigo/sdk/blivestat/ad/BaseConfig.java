package sg.bigo.sdk.blivestat.ad;

import java.util.Map;

/**
 * Base defaults: no extra or header params, always reportable, and no official url in debug mode. Subclasses still supply
 * getAppInfo and the other getters.
 */
public abstract class BaseConfig implements ConfigProvider {



    @Override
    public Map<String, String> getExtraParams() {
        return null;
    }

    @Override
    public Map<String, String> getHeaderParams() {
        return null;
    }

    public boolean isReportable(){
        return true;
    }

    /**
     * By default debug mode reports to the debug url.
     */
    @Override
    public ReportOptions getReportOptions() {
        return () -> false;
    }

}
