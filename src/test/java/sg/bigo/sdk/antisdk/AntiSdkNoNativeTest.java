package sg.bigo.sdk.antisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.sdk.antisdk.bio.models.EventModel;
import sg.bigo.sdk.antisdk.callback.AntiSdkConfig;
import sg.bigo.sdk.antisdk.callback.EventReporter;
import sg.bigo.sdk.antisdk.event.ExceptionEventCollector;

/**
 * Without a key filter the SDK loads its own library; on the host that fails, the failure is
 * collected as an exception event and reported, and every native answer is null or false.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AntiSdkNoNativeTest {

    @Test
    public void failedLibraryLoadIsCollectedAndReported() throws Exception {
        final List<String> stats = new ArrayList<>();
        AntiSdkClient client = AntiSdkClient.getInstance();
        client.initialize(RuntimeEnvironment.getApplication(), new AntiSdkConfig.Builder()
                .setTaskScheduler((task, delay) -> task.run())
                .setEventReporter(new EventReporter() {
                    @Override public void reportEvent(String type, String message) { }
                    @Override public void reportError(String type, String message) { }
                    @Override public void reportStat(String type, String message) { stats.add(type); }
                })
                .build());

        assertNull(client.getInfo());
        assertNull(client.loadBytes("1001"));
        assertFalse(client.isEnabled());
        List<EventModel> events = ExceptionEventCollector.getInstance().getEvents();
        assertEquals(1, events.size());
        JSONObject json = events.get(0).toJSON();
        assertEquals(events.get(0).timestamp, json.getLong("t"));
        assertTrue(json.getString("m").contains("dsaturn"));
        assertEquals("ExceptionEventCollector", stats.get(0));
    }
}
