package sg.bigo.stat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import okhttp3.mockwebserver.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import sg.bigo.sdk.blivestat.StatisSdk;
import sg.bigo.sdk.blivestat.device.DeviceInfo;
import sg.bigo.sdk.blivestat.device.SessionUtils;
import sg.bigo.sdk.blivestat.device.UserIdentity;
import sg.bigo.sdk.blivestat.info.BigoCommonEvent;
import sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo;
import sg.bigo.sdk.blivestat.info.basestat.proto.BigoDailyReport;
import sg.bigo.sdk.blivestat.info.basestat.proto.BigoInstall;
import sg.bigo.sdk.blivestat.info.basestat.proto.BigoLogin;
import sg.bigo.sdk.blivestat.info.eventstat.common.IndigoCommonStats;
import sg.bigo.sdk.blivestat.state.StateCodes;
import sg.bigo.svcapi.proto.ProtoUtils;

/** A session reports install, login and daily reports, then page and life time on quit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisSdkSessionTest {
    @Test
    public void sessionReportsBaseReportsAndPageAndLifeTimeOnQuit() throws Exception {
        Application app = StatTestSupport.app();
        MockWebServer server = StatTestSupport.server(r -> new MockResponse());
        StatisSdk sdk = StatisSdk.getInstance();
        sdk.initConfig(app, new TestStatConfig(), 82, app.getPackageName());
        sdk.getTracker(app).setSendUrl(1, server.url("/y.gif").toString());

        sdk.onAppForegroundChanged(true);
        sdk.onResume("MainActivity");
        sdk.reportLogin(app, "phone");
        StatTestSupport.await(() -> SessionUtils.getSessionId() != null, 5000);
        String session = SessionUtils.getSessionId();
        sdk.onPause();
        sdk.onAppForegroundChanged(false);
        // The quit timer ends the session 30 s after the pause; the pause reaches the main looper
        // from the SDK's worker, so the clock is moved on until the session ends.
        StatTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            return SessionUtils.getSessionId() == null;
        }, 5000);

        Map<Integer, BaseStaticsInfo> base = new HashMap<>();
        Map<String, BigoCommonEvent> events = new HashMap<>();
        long end = System.currentTimeMillis() + 15000;
        while (!(base.size() == 3 && events.keySet().containsAll(Arrays.asList("010101001", "010103001", "010107001")))) {
            assertTrue("reports missing: " + base.keySet() + events.keySet(), System.currentTimeMillis() < end);
            RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
            if (request == null) {
                continue;
            }
            ByteBuffer frame = StatTestSupport.open(request);
            int uri = ProtoUtils.readUri(frame);
            ProtoUtils.prepareBuffer(frame);
            BaseStaticsInfo info = uri == StateCodes.baseKey ? new BigoInstall() : uri == StateCodes.reportKey
                    ? new BigoLogin() : uri == StateCodes.sendKey ? new BigoDailyReport() : null;
            if (info != null) {
                info.unmarshall(frame);
                base.put(uri, info);
            } else {
                IndigoCommonStats stats = new IndigoCommonStats();
                stats.unmarshall(frame);
                for (BigoCommonEvent e : stats.events) {
                    events.put(e.event_id, e);
                }
            }
        }
        assertEquals(session, ((BigoLogin) base.get(StateCodes.reportKey)).sessionid);
        assertTrue(base.get(StateCodes.baseKey).toString(), base.get(StateCodes.baseKey).toString().contains("installtype=install"));
        assertTrue(base.get(StateCodes.reportKey).toString().contains("logintype=phone"));
        assertEquals("1", events.get("010101001").event_info.get("new_install"));
        assertNotNull(events.get("010103001").event_info.get("app_life_time"));
        assertTrue(events.get("010107001").event_info.get("page_list").contains("MainActivity"));
        assertNull(SessionUtils.getSessionId());
        server.shutdown();
    }

    @Test
    public void aSwitchedAccountIsStoredAndReportedFromTheNextEvent() {
        // 7 is the previous account; the config now gives 4242.
        UserIdentity.setUid64(7);
        assertEquals(7, DeviceInfo.getUid64(new TestStatConfig()));
        assertEquals(4242, DeviceInfo.getUid64(new TestStatConfig()));
    }
}
