/*
 * Abstract single callback with no arguments and no native proxy.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

@Keep
public abstract class IOverwallCacheListener {
    public abstract void onCacheLoaded();
}
