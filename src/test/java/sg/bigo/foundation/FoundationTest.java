package sg.bigo.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import app.jobs.Job;
import app.jobs.JobManager;
import app.lifecycle.ComponentRegistry;
import app.lifecycle.Initializable;
import sg.bigo.common.AppContext;
import sg.bigo.core.task.AppExecutors;
import sg.bigo.core.task.TaskType;
import sg.bigo.stalar.util.GsonUtil;
import sg.bigo.stalar.util.SLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FoundationTest {

    @Test
    public void executorsRunOnThePoolOfTheTaskTypeAndScheduleLater() throws Exception {
        AtomicReference<String> thread = new AtomicReference<>();
        CountDownLatch ran = new CountDownLatch(1);
        AppExecutors.get().execute(TaskType.IO, () -> { thread.set(Thread.currentThread().getName()); ran.countDown(); });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(thread.get(), thread.get().startsWith("app-io-"));

        AtomicLong at = new AtomicLong();
        CountDownLatch later = new CountDownLatch(1);
        long start = System.nanoTime();
        AppExecutors.getInstance().schedule(TaskType.NETWORK, 200, () -> {
            at.set(System.nanoTime());
            thread.set(Thread.currentThread().getName());
            later.countDown();
        });
        assertTrue(later.await(5, TimeUnit.SECONDS));
        assertTrue(TimeUnit.NANOSECONDS.toMillis(at.get() - start) >= 200);
        assertTrue(thread.get().startsWith("app-network-"));
    }

    @Test
    public void logLinesBelowTheSetLevelAreDropped() {
        AppContext.setEnabled(false);
        AppContext.setBaseContext(RuntimeEnvironment.getApplication());
        SLog.setLevel(4);
        SLog.debugShort("Level", "below");
        SLog.info("Level", "above");
        SLog.warning("Level", "error");
        assertEquals(java.util.Set.of("above", "error"), ShadowLog.getLogsForTag("[Stalar]Level").stream()
                .map(l -> l.msg).collect(java.util.stream.Collectors.toSet()));
    }

    static class Counter implements Initializable {
        int initialized;

        public boolean isInitialized() {
            return initialized > 0;
        }

        public void initialize() {
            initialized++;
        }
    }

    @Test
    public void componentRegistryHandsBackTheFirstRegisteredAndInitializesItOnce() {
        Counter first = new Counter();
        ComponentRegistry.register(Counter.class, first);
        ComponentRegistry.register(Counter.class, new Counter());
        assertSame(first, ComponentRegistry.get(Counter.class));
        assertSame(first, ComponentRegistry.get(Counter.class));
        assertEquals(1, first.initialized);
    }

    @Test
    public void jobManagerSchedulesWithTheSystemAndHandsBackTheJob() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler system = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Job job = new Job() {
            public void setCallback(Callback callback) {
            }

            public void run() {
            }
        };
        JobManager.getInstance().scheduleJob(app, 7, 1000, job);
        assertEquals(7, system.getAllPendingJobs().get(0).getId());
        JobManager.getInstance().cancelJob(app, 7);
        assertTrue(system.getAllPendingJobs().isEmpty());

        JobManager.getInstance().scheduleJob(app, 8, 1000, job);
        assertSame(job, JobManager.getInstance().getJobMap().takeJob(8));
    }

    static class Item {
        String name;
    }

    @Test
    public void aJsonArrayIsReadAsAListOfTheGivenClass() {
        ArrayList<Item> items = GsonUtil.fromJsonToArrayList("[{\"name\":\"a\"}]", Item.class);
        assertEquals("a", items.get(0).name);
    }
}
