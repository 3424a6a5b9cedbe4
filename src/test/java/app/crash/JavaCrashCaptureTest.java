package app.crash;

import static org.junit.Assert.*;

import android.app.Application;

import java.io.File;
import java.util.Map;

import app.crash.xcrash.CrashReporter;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import sg.bigo.common.AppContext;
import sg.bigo.crashreporter.base.CrashPrefs;
import sg.bigo.crashreporter.config.CrashManager;
import xcrash.TombstoneManager;
import xcrash.TombstoneParser;

/** Job: an uncaught Java exception reaches the app's listener, is saved as the crash report and written to xCrash's log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JavaCrashCaptureTest {
    @Test
    public void uncaughtExceptionIsCapturedAndWrittenToTheCrashLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        int[] errorType = {-1};
        CrashReporter.Builder builder = CrashReporter.newBuilder(app)
                .putExtra("SDK_VERSION", "123").putExtra("APP_ID", 0).putExtra("USER_AGENT", "ua")
                .putExtra("UPLOAD_URL_PREFIX", "http://127.0.0.1:9/logs/upload_log.php?")
                .setCallback(new CrashManager.CrashListener() {
                    public void onUncaughtException(Thread t, Throwable e) { }
                    public void onSnapshot(Map<String, String> params) { }
                    public void onSnapshotWithTag(Map<String, String> params, String tag) { }
                    public void onError(int type, Throwable error, Map<String, String> params) {
                        errorType[0] = type;
                        params.put("trimMemLevel", "0");
                    }
                });
        // xCrash's native handler can't load its library on the host: init goes on without it.
        CrashReporter.initialize(builder.getConfig());

        Thread worker = new Thread("worker-7");
        Throwable crash = new IllegalStateException("outer", new RuntimeException("root cause"));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, crash);

        assertEquals(0, errorType[0]);
        JSONObject saved = new JSONObject(CrashPrefs.getStatisReportMsg());
        assertEquals("java", saved.getString("crash_type"));
        assertEquals("root cause", saved.getString("crash_message"));
        assertEquals("java.lang.IllegalStateException", saved.getString("crash_exception_name"));
        assertEquals("worker-7", saved.getString("crash_thread_name"));
        assertEquals("0", saved.getString("trimMemLevel"));
        assertEquals(AppContext.getVersionName(), saved.getString("version_name"));
        assertTrue(saved.getString("crash_thread_tag").startsWith("uncaughtExceptionIsCapturedAndWrittenToTheCrashLog$"));

        File[] logs = TombstoneManager.getJavaTombstones();
        assertEquals(1, logs.length);
        assertTrue(TombstoneParser.parse(logs[0].getPath(), null).get("java stacktrace").contains("root cause"));
    }
}
