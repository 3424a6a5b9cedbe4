package sg.bigo.stat;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.*;
import org.robolectric.RuntimeEnvironment;
import sg.bigo.common.AppContext;

/** What the stats tests share: the app context, the collector's decoding and polling. */
public final class StatTestSupport {
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        return app;
    }

    /** The body as the collector reads it: AES (the code's key as key and IV), then gunzip. */
    public static ByteBuffer open(RecordedRequest request) throws Exception {
        byte[] key = "REPLACE_WITH_KEY".getBytes();
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        byte[] plain = cipher.doFinal(request.getBody().readByteArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(plain))) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A loopback server that answers each request as respond says. */
    public static MockWebServer server(Function<RecordedRequest, MockResponse> respond) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return respond.apply(request);
            }
        });
        server.start();
        return server;
    }

    public static long rows(String db, String table) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath(db).getPath();
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(d, table);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in " + millis + " ms", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
