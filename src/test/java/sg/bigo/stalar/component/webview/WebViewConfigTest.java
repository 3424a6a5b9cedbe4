package sg.bigo.stalar.component.webview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sg.bigo.web.WebViewSDK;
import sg.bigo.web.callback.DomainWhitelist;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewConfigTest {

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
}
