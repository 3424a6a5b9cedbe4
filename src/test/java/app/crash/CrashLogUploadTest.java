package app.crash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.crashlog.CrashLogSender;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import sg.bigo.common.AppContext;
import sg.bigo.crashreporter.base.CrashPrefs;
import sg.bigo.crashreporter.config.CrashManager;

/** Job: at the start after a crash, today's logs are zipped and uploaded; a failed upload is sent again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashLogUploadTest {
    @Test
    public void logsOfTheCrashAreZippedAndUploadedWithARetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(200));
        server.start();
        CrashManager.getInstance().putParam("UPLOAD_URL_PREFIX", server.url("/logs/upload_log.php?").toString());
        CrashManager.getInstance().putParam("APP_ID", 82);
        File xlog = new File(app.getExternalFilesDir(null), "xlog");
        xlog.mkdirs();
        String logName = "stalar_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".xlog";
        Files.write(new File(xlog, logName).toPath(), "log line".getBytes());
        // The report the crashed run saved.
        JSONObject saved = new JSONObject().put("crash_type", "java").put("is_catched_exception", "false")
                .put("version_name", AppContext.getVersionName())
                .put("crash_time", new SimpleDateFormat("yyMMdd_HHmmss").format(new Date()));
        CrashPrefs.saveStatisReportMsg(saved.toString());

        CrashLogSender.getInstance().resendPendingLogs();
        assertEquals("", CrashPrefs.getStatisReportMsg());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        RecordedRequest first = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/logs/upload_log.php?cookie=null&appId=82", first.getPath());
        String body = first.getBody().readUtf8();
        assertTrue(body, body.contains("filename=\"appLog_ver") && body.contains("_8_") && body.contains(logName));
        // The 500 is answered by one more try, 2 s later, with the same zip.
        RecordedRequest second = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(second);
        assertTrue(second.getBody().readUtf8().contains(logName));
        File tmp = new File(app.getExternalFilesDir(null), "xlog_tmp");
        for (int i = 0; i < 50 && tmp.list().length > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, tmp.list().length); // the sent zip is deleted

        server.shutdown();
    }
}
