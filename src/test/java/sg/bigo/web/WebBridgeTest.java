package sg.bigo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import sg.bigo.common.AppContext;
import sg.bigo.stalar.R;
import sg.bigo.stalar.component.share.ShareDialog;
import sg.bigo.stalar.component.share.ShareLauncher;
import sg.bigo.stalar.web.jsnative.ShareMethod;
import sg.bigo.web.callback.DomainWhitelist;
import sg.bigo.web.jsbridge.core.BaseBridgeWebView;
import sg.bigo.web.jsbridge.core.JsBridgeImpl;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebBridgeTest {
    private final DomainWhitelist list = DomainWhitelist.getInstance();

    @Before
    public void lists() {
        list.setEnabled(true);
        list.addAllowedDomains("Birch.example");
        list.addBlockedDomains(Collections.singletonList("gdl.birch.example"));
    }

    @Test
    public void hostListsAllowSubdomainsAndBlockListedHosts() {
        assertTrue(list.isAllowed("https://www.birch.example/page?a=1"));
        assertTrue(list.isAllowed("https://birch.example/"));
        assertFalse(list.isAllowed("https://notbirch.example/"));
        assertFalse(list.isAllowed(null));
        assertTrue(list.checkBlocked("https://gdl.birch.example/file"));
        assertFalse(list.checkBlocked("https://www.birch.example/"));
    }

    /** Sends a page's bgo_bridge message and returns the JSON-RPC reply the page gets back. */
    private static JSONObject call(String pageUrl, String message) throws Exception {
        BaseBridgeWebView webView = new BaseBridgeWebView(RuntimeEnvironment.getApplication());
        webView.loadUrl(pageUrl);
        JsBridgeImpl bridge = (JsBridgeImpl) shadowOf(webView).getJavascriptInterface("bgo_bridge");
        bridge.postMessageToNative(message);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:window.postMessageByNative('";
        assertTrue(js, js.startsWith(prefix));
        return new JSONObject(js.substring(prefix.length(), js.length() - 2).replace("\\\\", "\\"));
    }

    @Test
    public void bridgeCallOnAllowedPageComesBackToTheCallback() throws Exception {
        JSONObject reply = call("https://www.birch.example/shop",
                "{\"method\":\"sdkVersion\",\"id\":\"cb7\",\"params\":{}}");
        assertEquals("cb7", reply.getString("id"));
        assertEquals("1.0.0", reply.getJSONObject("result").getString("value"));
    }

    @Test
    public void bridgeCallFromBlockedOrUnknownPageIsRejected() throws Exception {
        JSONObject blocked = call("https://gdl.birch.example/x", "{\"method\":\"sdkVersion\",\"id\":\"a\",\"params\":{}}");
        assertEquals(103, blocked.getJSONObject("error").getInt("code"));
        JSONObject unknown = call("https://www.birch.example/", "{\"method\":\"nope\",\"id\":\"b\",\"params\":{}}");
        assertEquals(102, unknown.getJSONObject("error").getInt("code"));
    }

    @Test
    public void ajaxPostSendsTheFormAsThePageEncodedItAndBadHeadersGetAnError() throws Exception {
        BaseBridgeWebView webView = new BaseBridgeWebView(RuntimeEnvironment.getApplication());
        webView.loadUrl("https://www.birch.example/shop");
        JsBridgeImpl bridge = (JsBridgeImpl) shadowOf(webView).getJavascriptInterface("bgo_bridge");
        bridge.postMessageToNative("{\"method\":\"ajaxRequestAgency\",\"id\":\"h\",\"params\":"
                + "{\"url\":\"https://www.birch.example/api\",\"method\":\"POST\",\"headers\":\"not json\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js, js.contains("\\\"id\\\":\\\"h\\\",\\\"error\\\":{\\\"code\\\":101"));

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{}"));
        try {
            webView.loadUrl("https://www.birch.example/shop");
            bridge.postMessageToNative("{\"method\":\"ajaxRequestAgency\",\"id\":\"f\",\"params\":{\"url\":\""
                    + server.url("/form") + "\",\"method\":\"POST\",\"body\":\"name=a%20b&city=K%C3%B6ln\","
                    + "\"headers\":\"{\\\"content-type\\\":\\\"application/x-www-form-urlencoded\\\"}\"}}");
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("name=a%20b&city=K%C3%B6ln", request.getBody().readUtf8());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aSecondShareCallWhileTheShareDialogIsOpenKeepsThatDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseBridgeWebView webView = new BaseBridgeWebView(activity);
        webView.addJsHandler(new ShareMethod(activity));
        JsBridgeImpl bridge = (JsBridgeImpl) shadowOf(webView).getJavascriptInterface("bgo_bridge");
        for (String id : new String[] {"s1", "s2"}) {
            webView.loadUrl("https://www.birch.example/shop");
            bridge.postMessageToNative("{\"method\":\"share\",\"id\":\"" + id
                    + "\",\"params\":{\"webpageUrl\":\"https://www.birch.example/p\"}}");
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theShareDialogComesBackWithItsLinkWhenTheActivityIsRecreated() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ShareLauncher.show(controller.get(), "https://www.birch.example/p");
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ShareDialog dialog = (ShareDialog) controller.get().getSupportFragmentManager().findFragmentByTag("ShareDialog");
        dialog.requireView().findViewById(R.id.tv_share_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.birch.example/p?s_channel=2&from=3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
