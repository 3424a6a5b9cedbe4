package app.crash;

import static org.junit.Assert.*;
import android.app.Application;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.*;
import app.anr.AnrCallback;
import app.anr.AnrCollector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import sg.bigo.common.AppContext;
import sg.bigo.crashreporter.config.CrashManager;
import xcrash.XCrash;

/** Job: an ANR log from xCrash is parsed into a report with the main thread's stack tag and handed to the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnrReportTest {
    @Test
    public void anrLogBecomesASnapshotReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        CountDownLatch done = new CountDownLatch(1);
        @SuppressWarnings("unchecked") Map<String, String>[] report = new Map[1];
        AnrCollector.INSTANCE.configure(new XCrash.InitParameters(), new CrashManager.CrashListener() {
            public void onUncaughtException(Thread t, Throwable e) { }
            public void onAnr(Map<String, String> params) { report[0] = params; done.countDown(); }
            public void onNativeCrash(Map<String, String> params, String tag) { }
            public void onCrash(int type, Throwable error, Map<String, String> params) { }
        });
        File log = new File(app.getFilesDir(), "tombstone_00001_.anr.xcrash");
        Files.write(log.toPath(), String.join("\n",
                "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***",
                "Crash type: 'anr'",
                "",
                "other threads:",
                "\"main\" prio=5 tid=1 Blocked",
                "  | group=\"main\" sCount=1",
                "  at com.example.Dao.query(Dao.java:10)",
                "  - waiting to lock <0x1> held by thread 12",
                "  at com.example.Main.onClick(Main.java:5)",
                "",
                "").getBytes());

        AnrCallback.INSTANCE.onCrash(log.getPath(), null);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("blocked", report[0].get("thread_state"));
        assertEquals("query$onclick$", report[0].get("java_tag"));
        assertTrue(report[0].get("anr_stack").contains("com.example.Dao.query"));
        // The app is in the foreground, so the report is not a background one.
        assertEquals("false", report[0].get("is_bg"));
    }
}
