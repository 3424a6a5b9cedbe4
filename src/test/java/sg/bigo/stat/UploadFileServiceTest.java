package sg.bigo.stat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.*;

import app.lifecycle.ComponentRegistry;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import sg.bigo.framework.service.uploadfile.FileUploader;
import sg.bigo.framework.service.uploadfile.UploadEnv;
import sg.bigo.framework.service.uploadfile.UploadFileService;
import sg.bigo.framework.service.uploadfile.manage.LogUploader;

/** A folder is zipped and uploaded; the failed upload is queued and sent again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadFileServiceTest {
    @Test
    public void folderIsZippedAndAFailedUploadIsRetriedFromItsQueue() throws Exception {
        Application app = StatTestSupport.app();
        MockWebServer server = StatTestSupport.server(r -> new MockResponse().setResponseCode(r.getSequenceNumber() == 0 ? 503 : 200));
        // The client the app hands the uploader: here it takes every upload to the loopback server.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request r = chain.request();
            return chain.proceed(r.newBuilder().url(r.url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build()).build());
        }).build();
        ComponentRegistry.register(FileUploader.class, new UploadFileService(app, new Env(client)));
        File dir = new File(app.getFilesDir(), "xlog-test");
        dir.mkdirs();
        Files.write(new File(dir, "a.log").toPath(), "hello log".getBytes());

        CountDownLatch failed = new CountDownLatch(1);
        new LogUploader.LogUploadBuilder(4).setSourceFile(dir.getPath()).setCallback(new LogUploader.UploadCallback() {
            public void onFailure(int code, String msg, Throwable t) { failed.countDown(); }
            public void onSuccess(int code, String msg) { }
        }).upload();
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        assertEquals(1, StatTestSupport.rows("upload_record", "upload_record"));
        RecordedRequest first = server.takeRequest();
        assertTrue(first.getPath(), first.getPath().startsWith("/logs/upload_log.php?cookie=Y29va2ll&appId=82"));
        String body = first.getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"; filename=\"appLog_ver") && body.contains("_4_all.zip") && body.contains("a.log"));

        // Network back: the queued zip goes out again, and leaves the queue.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        RecordedRequest second = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue(second.getBody().readUtf8().contains("_4_all.zip"));
        StatTestSupport.await(() -> StatTestSupport.rows("upload_record", "upload_record") == 0, 5000);
        server.shutdown();
    }

    static class Env implements UploadEnv {
        final OkHttpClient client;

        Env(OkHttpClient client) { this.client = client; }
        public int getAppId() { return 82; }
        public byte[] getCookie() { return "cookie".getBytes(); }
        public long getUid() { return 0; }
        public String getDeviceId() { return "device-1"; }
        public OkHttpClient getHttpClient() { return client; }
    }
}
