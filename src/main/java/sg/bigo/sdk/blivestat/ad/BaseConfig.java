package sg.bigo.sdk.blivestat.ad;

import java.util.Map;

/**
 * Base defaults: no extra or header params, and always reportable. Subclasses still supply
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

}
