package sg.bigo.stat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.*;

import okhttp3.mockwebserver.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import sg.bigo.sdk.blivestat.StatisSdk;
import sg.bigo.sdk.blivestat.info.BigoCommonEvent;
import sg.bigo.sdk.blivestat.info.eventstat.common.IndigoCommonStats;
import sg.bigo.sdk.blivestat.state.StateCodes;
import sg.bigo.svcapi.proto.ProtoUtils;

/**
 * An event is packed, cached in SQLite, kept after a failed send and sent encrypted; expired
 * rows are dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisSdkCacheTest {
    @Test
    public void eventIsCachedKeptAfterAFailedSendAndSentEncrypted() throws Exception {
        Application app = StatTestSupport.app();
        // No network: a failed send is handed back at once instead of being retried over https.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CountDownLatch release = new CountDownLatch(1);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getSequenceNumber() < 4) {
                    return new MockResponse().setResponseCode(500);
                }
                release.await(20, TimeUnit.SECONDS);
                return new MockResponse();
            }
        });
        server.start();

        StatisSdk sdk = StatisSdk.getInstance();
        sdk.initConfig(app, new TestStatConfig(), 82, app.getPackageName());
        sdk.reportEvent("0501000001", Collections.singletonMap("k", "v"));
        // No report url yet: the packed event waits in the cache.
        StatTestSupport.await(() -> StatTestSupport.rows("bigo_stats.db", "stat_cache") == 1, 5000);
        // A row past the 14-day expiry is dropped before the next send instead of being sent.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bigo_stats.db").getPath(), null, 0)) {
            ContentValues old = new ContentValues();
            old.put("value_key", "expired");
            old.put("value", new byte[]{1});
            old.put("create_time", System.currentTimeMillis() - 15L * 24 * 3600 * 1000);
            old.put("data_type", 1);
            db.insert("stat_cache", null, old);
        }

        sdk.getTracker(app).setAppName("Stalar-Android");
        sdk.getTracker(app).setSendUrl(1, server.url("/y.gif").toString());
        // Four answers of 500 (the client's own three retries) fail the send; the cached row is
        // sent again from the cache.
        StatTestSupport.await(() -> server.getRequestCount() == 5, 20000);
        assertEquals(1, StatTestSupport.rows("bigo_stats.db", "stat_cache"));
        release.countDown();
        StatTestSupport.await(() -> StatTestSupport.rows("bigo_stats.db", "stat_cache") == 0, 5000);
        assertEquals(5, server.getRequestCount());

        RecordedRequest request = null;
        for (int i = 0; i < 5; i++) {
            request = server.takeRequest();
        }
        assertTrue(request.getPath(), request.getPath().endsWith("/y.gif?encrypt=1"));
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        assertEquals("Stalar-Android 4242", request.getHeader("User-Agent"));
        ByteBuffer frame = StatTestSupport.open(request);
        assertEquals(StateCodes.flushKey, ProtoUtils.readUri(frame));
        ProtoUtils.prepareBuffer(frame);
        IndigoCommonStats stats = new IndigoCommonStats();
        stats.unmarshall(frame);
        assertEquals("82", stats.appkey);
        assertEquals(4242L, stats.uid64);
        BigoCommonEvent event = stats.events.get(0);
        assertEquals("0501000001", event.event_id);
        assertEquals("v", event.event_info.get("k"));
        server.shutdown();
    }
}
