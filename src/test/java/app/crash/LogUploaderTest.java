package app.crash;

import static org.junit.Assert.*;
import android.app.Application;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.*;
import app.lifecycle.ComponentRegistry;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import sg.bigo.common.AppContext;
import sg.bigo.framework.service.uploadfile.*;
import sg.bigo.stalar.util.LogUploader;

/** Job: the app's log upload sends the xlog folder through the upload framework and releases its holder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploaderTest {
    @Test
    public void logsAreUploadedAndTheHolderReleased() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(200));
        server.start();
        // The client the app hands the uploader: here it takes every upload to the loopback server.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host(server.getHostName()).port(server.getPort()).build()).build())).build();
        ComponentRegistry.register(FileUploader.class, new UploadFileService(app, new UploadEnv() {
            public int getAppId() { return 82; }
            public byte[] getCookie() { return "cookie".getBytes(); }
            public long getUid() { return 0; }
            public String getDeviceId() { return "device-1"; }
            public OkHttpClient getHttpClient() { return client; }
        }));
        File xlog = new File(app.getExternalFilesDir(null), "xlog");
        xlog.mkdirs();
        Files.write(new File(xlog, "stalar.xlog").toPath(), "log line".getBytes());

        CountDownLatch released = new CountDownLatch(1);
        LogUploader.INSTANCE.upload(released::countDown);

        assertTrue(released.await(10, TimeUnit.SECONDS));
        String body = server.takeRequest(1, TimeUnit.SECONDS).getBody().readUtf8();
        assertTrue(body.contains("filename=\"appLog_ver") && body.contains("_4_") && body.contains("stalar.xlog"));
        server.shutdown();
    }
}
