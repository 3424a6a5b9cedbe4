/*
 * Abstract availability query plus registration of an INetStateListener for change notifications.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

@Keep
public abstract class INetworkMonitor {
    public abstract boolean isAvailable();

    public abstract void setNetStateListener(INetStateListener listener);
}
