package sg.bigo.stalar.component.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sg.bigo.stalar.LoopbackOnly;
import sg.bigo.stalar.StalarApplication;
import sg.bigo.web.WebViewSDK;
import sg.bigo.web.callback.DomainWhitelist;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewConfigTest {
    @BeforeClass
    public static void guard() {
        LoopbackOnly.INSTANCE.install();
    }

    @Test
    public void cloudHostListsAllowAndDenyUrls() {
        WebViewConfig config = WebViewConfig.parse("{\"all_switch\":true}",
                "{\"white_urls\":[\"pay.example\"]}", "not json");
        assertTrue(config.allSwitch);
        WebViewSDK.INSTANC.addWhiteList(config.whiteUrls);
        WebViewSDK.INSTANC.addBlackList(config.blackUrls);

        DomainWhitelist list = DomainWhitelist.getInstance();
        assertTrue(list.isAllowed("https://m.pay.example/order"));
        assertFalse(list.isAllowed("https://birch.example/"));
        // an unparsable black list falls back to the default one
        assertTrue(list.checkBlocked("https://files.birch.example/a.zip"));
        assertSame(WebViewConfig.DEFAULT, WebViewConfig.parse("", "x", "y"));
    }

    /** The start's WebView SDK unit hands on its host, whose mcc and mnc are the SIM operator's code. */
    @Test
    @Config(application = StalarApplication.class)
    public void theStartsWebViewHostGivesTheSimOperatorsMccMnc() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46001");
        assertEquals("46001", WebViewSdkManager.INSTANCE.getHostEnvironment().getMccMnc());
    }
}
