package sg.bigo.sdk.blivestat.info.eventstat;

import java.io.Serializable;
import java.util.Map;

/**
 * An event reported before the SDK was configured, kept until it can be handled.
 */
public class CacheEvent implements Serializable {
    public String eventId;
    public Map<String, String> events;
    public int type;
    public boolean isHightPri;
    public boolean isDefer;
}
