package sg.bigo.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sg.bigo.sdk.push.callback.PushDownstreamManager;
import sg.bigo.sdk.push.callback.PushMessage;
import sg.bigo.sdk.push.message.PackageInfo2;
import sg.bigo.sdk.push.message.PushResponseData;
import sg.bigo.sdk.push.message.ResultCallback;

/** An online push handed in by the long link is parsed, stored, delivered once and acked each time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlinePushTest {

    @Test
    public void onlinePushIsDeliveredOnceAndAckedEachTime() {
        deliverOnlinePush(77, false);
    }

    /** A report uid kept as an int by older storage is read and migrated, and the push still arrives. */
    @Test
    public void onlinePushIsDeliveredWithReportUidStoredAsInt() {
        deliverOnlinePush(78, true);
    }

    /** A 32-bit uid with the high bit set reads back from json in the unsigned form preferences keep. */
    @Test
    public void uid32ReadsBackFromJsonUnsigned() throws Exception {
        JSONObject json = new JSONObject();
        new UidWrapper(0x80000001).toJson(json, "uploadUid");
        assertEquals("2147483649", UidWrapper.fromJson(json, "uploadUid").toString());
    }

    private void deliverOnlinePush(long seq, boolean oldReportUid) {
        Context ctx = RuntimeEnvironment.getApplication();
        final Handler main = new Handler(Looper.getMainLooper());
        PushClient2.getInstance().init(ctx, null, new EventListener() {
            @Override public void onEvent(String event, Map<String, String> keyValue) { }
        }, new PushProvider() {
            @Override public Handler getSecondaryHandler() { return main; }
            @Override public UidWrapper getSecondaryUid(Context context) { return new UidWrapper(0L); }
            @Override public Handler getPrimaryHandler() { return main; }
            @Override public UidWrapper getPrimaryUid(Context context) { return new UidWrapper(4242L); }
        });
        // The SDK keeps the first context it was given, so its own preferences are the ones it reads.
        SharedPreferences prefs = PushSdk.getAppContext().getSharedPreferences("bigosdk_push", Context.MODE_PRIVATE);
        if (oldReportUid) {
            prefs.edit().putInt("report_uid", 4242).commit();
        }
        final List<PushMessage> delivered = new ArrayList<>();
        PushClient2.getInstance().getCallbackHub().registerCallback(0, (uid, msg) -> delivered.add(msg));
        final List<PackageInfo2> acks = new ArrayList<>();
        final List<PackageInfo2> batchAcks = new ArrayList<>();
        ((PushDownstreamManager) PushRegistrar.getInstance().getStatusHolder()).setListener(new ResultCallback() {
            @Override public void pullOfflineMessage(int page) { }
            @Override public void ackOnlinePushMessage(PackageInfo2 single) { acks.add(single); }
            @Override public void ackPushMessages(Set<PackageInfo2> multi) { batchAcks.addAll(multi); }
        });

        String json = "{\"key_push_id\":5,\"key_title\":\"Hi\",\"key_msg\":\"Sale today\",\"key_sound\":\"\","
                + "\"key_extra\":\"stalarshopping://home\",\"key_reserved\":\"{\\\"seqid\\\":\\\"" + seq + "\\\"}\",\"key_push_type\":0}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 2; i++) {
            PushSdk.getServiceCallback().onOnlinePush(true, new PushResponseData(100, 0, body, 9, 3));
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, delivered.size());
        assertEquals(json, delivered.get(0).getContent());
        // The first arrival gets the online ack with its task and route; the duplicate is acked again
        // in a batch from the stored record.
        assertEquals(1, acks.size());
        assertEquals(seq, acks.get(0).time);
        assertEquals(9, acks.get(0).seqId);
        assertEquals(3, acks.get(0).routeId);
        assertEquals(1, batchAcks.size());
        assertEquals(seq, batchAcks.get(0).time);
        if (oldReportUid) {
            assertEquals(4242L, prefs.getLong("report_uid", 0));
        }
    }
}
