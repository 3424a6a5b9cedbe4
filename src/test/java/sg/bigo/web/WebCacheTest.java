package sg.bigo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sg.bigo.web.callback.DomainWhitelist;
import sg.bigo.web.jsbridge.core.BaseBridgeWebView;
import sg.bigo.web.jsbridge.core.BridgeWebViewClient;
import sg.bigo.webcache.WebCacher;
import sg.bigo.webcache.cache.CacheConfig;
import sg.bigo.webcache.cache.CacheManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebCacheTest {

    @Test
    public void preloadedResourceIsServedToTheWebViewFromTheCache() throws Exception {
        MockWebServer server = new MockWebServer();
        final String page = server.url("/shop/index.html").toString();
        final String script = server.url("/static/app.js").toString();
        final String manifest = "{\"appid\":\"shop\",\"projectName\":\"shop\",\"config\":{\"injection\":\"" + page
                + "\"},\"resources\":[{\"url\":\"" + script + "\",\"md5\":\"m1\",\"mime\":\"application/javascript\"}]}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/preload.json")) {
                    return new MockResponse().setBody(manifest);
                }
                return new MockResponse().setHeader("Content-Type", "application/javascript").setBody("window.cached = 1;");
            }
        });
        try {
            CacheConfig config = CacheConfig.builder()
                    .setDomains(Collections.singletonList(server.url("/preload.json").toString()))
                    .setEnabled(true).build();
            config.setCacheSize(1 << 20);
            WebCacher cacher = WebCacher.Companion.getInstance();
            cacher.register(RuntimeEnvironment.getApplication(), 82, config);
            for (int i = 0; i < 100 && cacher.checkCache(page) != CacheManager.TYPE_PRELOAD; i++) {
                Thread.sleep(50);
            }
            assertEquals(CacheManager.TYPE_PRELOAD, cacher.checkCache(page));
            assertEquals(CacheManager.TYPE_NONE, cacher.checkCache("ftp://" + Uri.parse(page).getHost() + "/"));

            DomainWhitelist.getInstance().setEnabled(true);
            DomainWhitelist.getInstance().addAllowedDomains(Uri.parse(page).getHost());
            BaseBridgeWebView webView = new BaseBridgeWebView(RuntimeEnvironment.getApplication());
            BridgeWebViewClient client = new BridgeWebViewClient();
            webView.setWebViewClient(client);
            webView.loadUrl(page + "?from=test");
            int before = server.getRequestCount();
            WebResourceResponse response = client.shouldInterceptRequest(webView, get(script + "?v=2"));
            assertNotNull(response);
            assertEquals("application/javascript", response.getMimeType());
            assertEquals("window.cached = 1;", Okio.buffer(Okio.source(response.getData())).readUtf8());
            assertEquals(before, server.getRequestCount());
        } finally {
            server.shutdown();
        }
    }

    private static WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
}
