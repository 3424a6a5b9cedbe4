/*
 * Inputs that BigoHttpClient's constructor copies into its static state: runtime settings, release
 * flag, stats settings and event listener.
 */
package app.http.api;

import app.dns.bridge.HttpEventListener;
import app.dns.bridge.HttpRuntimeConfig;
import app.dns.bridge.HttpSettings;
import app.lifecycle.Component;

public interface HttpConfig extends Component {
    public HttpRuntimeConfig getRuntimeConfig();

    public boolean isRelease();

    public HttpSettings getStatConfig();

    public HttpEventListener getEventListener();
}
