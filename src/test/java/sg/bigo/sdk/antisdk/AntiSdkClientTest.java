package sg.bigo.sdk.antisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import sg.bigo.sdk.antisdk.callback.AntiSdkConfig;
import sg.bigo.sdk.antisdk.callback.EventReporter;
import sg.bigo.sdk.antisdk.callback.FeatureFlags;
import sg.bigo.sdk.antisdk.callback.StringSupplier;
import sg.bigo.sdk.antisdk.common.ShadowNativeBridge;
import sg.bigo.sdk.antisdk.util.PreferenceStore;

/**
 * Set up as the app does (a key filter that takes over the library load): the enabled feature is
 * scheduled on the app's scheduler, native init gets the token provider's value, key bytes are
 * packed per name, and a new uid is stored and announced once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeBridge.class)
public class AntiSdkClientTest {

    @Test
    public void initSchedulesPreloadPacksKeyBytesAndTracksUids() {
        final List<Long> delays = new ArrayList<>();
        final List<Runnable> tasks = new ArrayList<>();
        final List<String> logs = new ArrayList<>();
        AntiSdkConfig settings = new AntiSdkConfig.Builder()
                .setTaskScheduler((task, delay) -> { delays.add(delay); tasks.add(task); })
                .setKeyFilter(key -> true)
                .setTokenProvider(() -> "client-tag-7")
                .setIdSupplier(() -> "1001")
                .setEventReporter(new EventReporter() {
                    @Override public void reportEvent(String type, String message) { logs.add(type + " " + message); }
                    @Override public void reportError(String type, String message) { }
                    @Override public void reportStat(String type, String message) { }
                })
                .setFeatureFlags(new FeatureFlags() {
                    @Override public boolean isFeatureA() { return true; }
                    @Override public boolean isFeatureB() { return false; }
                    @Override public boolean isFeatureC() { return false; }
                    @Override public boolean isFeatureD() { return true; }
                })
                .build();
        AntiSdkClient client = AntiSdkClient.getInstance();
        client.initialize(RuntimeEnvironment.getApplication(), settings);

        // USB registration at once and the native preload after 500 ms; gg and pg are off.
        assertEquals(Arrays.asList(0L, 500L), delays);
        for (Runnable task : tasks) {
            task.run();
        }
        assertTrue(logs.contains("z enable ps."));
        assertEquals("client-tag-7", ShadowNativeBridge.token);
        assertNotNull(client.getInfo());
        byte[] packet = client.loadBytes("1001");
        assertArrayEquals(packet, client.loadBytes("1001"));
        assertFalse(Arrays.equals(packet, client.loadBytes("1002")));

        final List<Object> announced = new ArrayList<>();
        client.addObserver((o, arg) -> announced.add(arg));
        client.addUid(() -> "1001");
        StringSupplier next = () -> "2002";
        client.addUid(next);
        assertEquals(new HashSet<>(Arrays.asList("1001", "2002")),
                PreferenceStore.getDefault().getStringSet("uids", null));
        assertEquals(Arrays.asList((Object) next), announced);
        assertEquals("2002", settings.getIdSupplier().get());
    }
}
