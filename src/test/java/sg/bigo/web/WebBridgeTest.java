package sg.bigo.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sg.bigo.web.callback.DomainWhitelist;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebBridgeTest {

    @Test
    public void hostListsAllowSubdomainsAndBlockListedHosts() {
        DomainWhitelist list = DomainWhitelist.getInstance();
        list.addAllowedDomains("Birch.example");
        list.addBlockedDomains(Collections.singletonList("gdl.birch.example"));

        assertTrue(list.isAllowed("https://www.birch.example/page?a=1"));
        assertTrue(list.isAllowed("https://birch.example/"));
        assertFalse(list.isAllowed("https://notbirch.example/"));
        assertFalse(list.isAllowed(null));
        assertTrue(list.checkBlocked("https://gdl.birch.example/file"));
        assertFalse(list.checkBlocked("https://www.birch.example/"));
    }
}
