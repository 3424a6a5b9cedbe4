package app.crash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import app.crash.xcrash.CrashReporter;
import app.crashlog.CrashLogSender;
import okhttp3.mockwebserver.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import sg.bigo.common.AppContext;
import sg.bigo.crashreporter.base.CrashPrefs;
import sg.bigo.crashreporter.config.CrashManager;
import xcrash.*;

/** Jobs: an uncaught Java exception is captured and saved; at the next start the logs are zipped and uploaded, a failed upload tried again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashReporterTest {
    @Test
    public void javaCrashIsCapturedThenItsLogsAreUploadedWithARetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        MockWebServer server = new MockWebServer();
        for (int code : new int[]{500, 200}) server.enqueue(new MockResponse().setResponseCode(code));
        server.start();
        int[] errorType = {-1};
        CrashReporter.Builder builder = CrashReporter.newBuilder(app).putExtra("SDK_VERSION", "123").putExtra("APP_ID", 82)
                .putExtra("USER_AGENT", "ua").putExtra("UPLOAD_URL_PREFIX", server.url("/logs/upload_log.php?").toString())
                .setCallback(new CrashManager.CrashListener() {
                    public void onUncaughtException(Thread t, Throwable e) { }
                    public void onAnr(Map<String, String> params) { }
                    public void onNativeCrash(Map<String, String> params, String tag) { }
                    public void onCrash(int type, Throwable error, Map<String, String> params) { errorType[0] = type; params.put("trimMemLevel", "0"); }
                });
        // xCrash's native handler can't load its library on the host: init goes on without it.
        CrashReporter.initialize(builder.getConfig());

        Throwable crash = new IllegalStateException("outer", new RuntimeException("root cause"));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker-7"), crash);

        assertEquals(0, errorType[0]);
        JSONObject saved = new JSONObject(CrashPrefs.getStatisReportMsg());
        assertEquals("java", saved.getString("crash_type"));
        assertEquals("root cause", saved.getString("crash_message"));
        assertEquals("worker-7", saved.getString("crash_thread_name"));
        assertEquals("0", saved.getString("trimMemLevel"));
        assertTrue(saved.getString("crash_thread_tag").startsWith("javaCrashIsCapturedThenItsLogsAreUploadedWithARetry$"));
        File[] tombstones = TombstoneManager.getJavaTombstones(); // xCrash's own Java crash log
        assertTrue(TombstoneParser.parse(tombstones[0].getPath(), null).get("java stacktrace").contains("root cause"));

        // The next start: the saved report is sent again and, after 3 s, today's logs go up.
        File xlog = new File(app.getExternalFilesDir(null), "xlog");
        xlog.mkdirs();
        String logName = "stalar_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".xlog";
        Files.write(new File(xlog, logName).toPath(), "log line".getBytes());
        CrashLogSender.getInstance().resendPendingLogs();
        assertEquals("", CrashPrefs.getStatisReportMsg());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        RecordedRequest first = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/logs/upload_log.php?cookie=null&appId=82", first.getPath());
        String body = first.getBody().readUtf8();
        assertTrue(body.contains("filename=\"appLog_ver") && body.contains("_8_") && body.contains(logName));
        // The 500 is answered by one more try, 2 s later, with the same zip, which is then deleted.
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8().contains(logName));
        File tmp = new File(app.getExternalFilesDir(null), "xlog_tmp");
        for (int i = 0; i < 50 && tmp.exists(); i++) Thread.sleep(100);
        assertFalse(tmp.exists());
        server.shutdown();
    }
}
