package sg.bigo.sdk.blivestat.info.eventstat;

import android.content.Context;
import android.util.Pair;

import java.util.List;
import java.util.Map;

import sg.bigo.sdk.blivestat.info.BigoCommonEvent;
import sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo;

/**
 * Turns events and base reports into the bytes that are cached and sent.
 */
public interface EventStatsBuilder {
    byte[] EMPTY_BYTES = new byte[0];

    byte[] encodeEvents(Context context, String appKey, List<BigoCommonEvent> eventList, Map<String, String> abExtra,
                        boolean useHttps, List<Pair<String, Long>> eventRecord);

    byte[] encodeStatics(BaseStaticsInfo baseStaticsInfo, boolean useHttps);
}
