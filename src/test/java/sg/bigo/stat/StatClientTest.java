package sg.bigo.stat;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import java.nio.ByteBuffer;
import java.util.*;

import okhttp3.mockwebserver.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import sg.bigo.sdk.stat.StatClient;
import sg.bigo.sdk.stat.config.BaseUri;
import sg.bigo.sdk.stat.config.StatInfoProvider;
import sg.bigo.sdk.stat.event.common.DefaultCommonEvent;
import sg.bigo.sdk.stat.event.common.InnerEvent;
import sg.bigo.sdk.stat.packer.yy.YYDataPacker;
import sg.bigo.sdk.stat.sender.http.HttpSender;
import sg.bigo.svcapi.proto.ProtoUtils;

/** StatClient caches an event in Room, packs it, sends it again after a failure, monitors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatClientTest {
    @Test
    public void eventIsCachedPackedSentAndMonitored() throws Exception {
        Application app = StatTestSupport.app();
        MockWebServer server = StatTestSupport.server(r -> new MockResponse().setResponseCode(r.getSequenceNumber() < 4 ? 500 : 200));
        BaseUri uri = BaseUri.Factory.create(1000, 1001, 1002, 1003, 1051);
        sg.bigo.sdk.stat.config.Config config = new sg.bigo.sdk.stat.config.Config.Builder()
                .setAppKey(1004).setProcessName(app.getPackageName()).setBaseUri(uri)
                .setDataPacker(new YYDataPacker()).setInfoProvider(new Info())
                .addSender(new HttpSender.HttpSenderBuilder().setYyUrl(server.url("/stats").toString()).build())
                .build();
        StatClient client = new StatClient(app, config);
        client.reportImmediately("0599000001", Collections.singletonMap("k", "v"));

        // Four answers of 500 (the client's own three retries) fail the send; the packed message
        // stays a row of data_cache until a refresh sends it again.
        StatTestSupport.await(() -> monitor(app).contains("norm_p_f"), 15000);
        assertEquals(1, StatTestSupport.rows("stat_db_1004_ui", "data_cache"));
        client.refreshCache();
        StatTestSupport.await(() -> StatTestSupport.rows("stat_db_1004_ui", "data_cache") == 0, 10000);
        assertEquals(0, StatTestSupport.rows("stat_db_1004_ui", "event_cache"));

        RecordedRequest request = null;
        for (int i = 0; i < 5; i++) {
            request = server.takeRequest();
        }
        assertTrue(request.getPath(), request.getPath().endsWith("/stats?encrypt=1"));
        ByteBuffer frame = StatTestSupport.open(request);
        assertEquals(uri.getCommon(), ProtoUtils.readUri(frame));
        ProtoUtils.prepareBuffer(frame);
        DefaultCommonEvent message = new DefaultCommonEvent(uri.getCommon());
        message.setEvents(new ArrayList<>());
        message.unmarshall(frame);
        InnerEvent event = message.getEvents().get(0);
        assertEquals("0599000001", event.getEvent_id());
        assertEquals("v", event.getEvent_info().get("k"));

        StatTestSupport.await(() -> monitor(app).contains("norm_p_s"), 5000);
        JSONObject monitor = new JSONObject(monitor(app)).getJSONObject("HTTP").getJSONObject("YY");
        assertEquals(2, monitor.getJSONObject("event_id_map").getInt("0599000001"));
        server.shutdown();
    }

    private static String monitor(Context app) {
        return app.getSharedPreferences("stat_monitor_1004_ui", Context.MODE_PRIVATE).getString("data", "");
    }

    static class Info extends StatInfoProvider {
        public String getUserId() { return "u1"; }
        public String getMac() { return ""; }
        public String getCountryCode() { return "SG"; }
        public String getUserType() { return ""; }
        public String getDeviceId() { return "device-1"; }
        public boolean isDebug() { return false; }
        public String getLinkType() { return ""; }
        public int getUid() { return 7; }
        public String getAdvertisingId() { return ""; }
        public String getHdid() { return ""; }
    }
}
