/*
 * Stands in for the real config manager until one is attached. Before attachDelegate, calls that
 * set up clients, add listeners or start loads are stored in local fields; attachDelegate replays
 * them on the delegate in a fixed order, and from then on those methods forward directly. Per-app
 * default configs passed to registerAppId are kept in appConfigs, and every config getter answers
 * from them, never from the delegate; transferConfigsTo copies them into another manager. The
 * buffering methods and attachDelegate share the object lock, so a call either lands in a buffer
 * before the replay or goes to the delegate after it.
 */
package sg.bigo.overwall.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BufferedOverwallConfigManager extends OverwallConfigManager {
    /**
     * Set only by attachDelegate, together with delegateReady, and null until then.
     */
    private OverwallConfigManager delegate;
    /**
     * Checked under the object lock by each buffering method; once true it stays true, since
     * nothing here resets it.
     */
    private volatile boolean delegateReady = false;

    /**
     * Holds the clients from the last setupClients call made before attachment; they are not
     * cleared after being handed to the delegate.
     */
    private INetworkMonitor networkMonitor;
    private IHttpRequestClient httpRequestClient;
    private ILinkdRequestClient linkdRequestClient;
    private IDomainFrontingRequestClient domainFrontingRequestClient;
    private IFcmRequestClient fcmRequestClient;

    /**
     * Default config per app id, filled by registerAppId; entries are never removed here, so the
     * getters keep serving them after a delegate is attached.
     */
    private ConcurrentHashMap<Integer, IDefOverwallConfig> appConfigs = new ConcurrentHashMap<>();
    /**
     * Keyed by app id, so a second listener for the same id before attachment replaces the first,
     * and only the last one is replayed.
     */
    private ConcurrentHashMap<Integer, IOverwallCacheListener> cacheLoadListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, IOverwallUpdateListener> updateListeners = new ConcurrentHashMap<>();
    /**
     * Unlike the listener maps, this list keeps duplicates, so an app id passed to startLoading
     * twice before attachment is loaded twice on replay.
     */
    private final List<Integer> pendingLoadAppIds = Collections.synchronizedList(new ArrayList<Integer>());

    /**
     * The holder class's static initializer runs once, thread-safely, on the first call, which
     * creates the shared instance lazily.
     */
    public static BufferedOverwallConfigManager instance() {
        return BufferedOverwallConfigManager.InstanceHolder.sharedInstance;
    }

    @Override
    public void setForeground(boolean foreground) {

    }

    @Override
    public int getOverwallConfigVersion(int appId) {
        return 0;
    }

    @Override
    public void updateConfig(int appId, String content) {

    }

    @Override
    public void addCacheLoadListener(int appId, IOverwallCacheListener listener) {
        // The flag check and the buffering share the lock with attachDelegate, so a listener
        // cannot be put into the map after the replay has already drained it.
        synchronized (this) {
            if (delegateReady) {
                delegate.addCacheLoadListener(appId, listener);
            } else {
                cacheLoadListeners.put(appId, listener);
            }
        }
    }

    @Override
    public void addUpdateListener(int appId, IOverwallUpdateListener listener) {
        synchronized (this) {
            if (delegateReady) {
                delegate.addUpdateListener(appId, listener);
            } else {
                updateListeners.put(appId, listener);
            }
        }
    }

    @Override
    public IBackupLbsConfig getBackupLbsConfig(int appId, int target) {
        // Returns null for an unregistered app id. target is ignored here.
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getBackupLbsConfig() : null;
    }

    @Override
    public IDomainConfig getDomainConfig(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getDomainConfig() : null;
    }

    @Override
    public IDomainFrontingConfig getDomainFrontingConfig(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getDomainFrontingConfig() : null;
    }

    @Override
    public IDomainWhiteListConfig getDomainWhiteListConfig(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getDomainWhiteListConfig() : null;
    }

    @Override
    public IFcmConfig getFcmConfig(int appId, int target) {
        // TYPE_FCM equals 1, so target 1 returns the LBS FCM config, and any other target, such as
        // 2, returns the linkd one.
        if (target == OverwallConfigType.TYPE_FCM) {
            return appConfigs.containsKey(appId) ? appConfigs.get(appId).getLbsFcmConfig() : null;
        } else {
            return appConfigs.containsKey(appId) ? appConfigs.get(appId).getLinkdFcmConfig() : null;
        }
    }

    @Override
    public IGFWProbeConfig getGFWProbeConfig(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getGFWProbeConfig() : null;
    }

    @Override
    public IHttpConfig getHttpConfig(int appId, int target) {
        // A target of 1 selects the LBS variant. Any other value selects the linkd variant.
        if (target == 1) {
            return appConfigs.containsKey(appId) ? appConfigs.get(appId).getLbsHttpConfig() : null;
        } else {
            return appConfigs.containsKey(appId) ? appConfigs.get(appId).getLinkdHttpConfig() : null;
        }
    }

    @Override
    public IHttpLbsConfig getHttpLbsConfig(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getHttpLbsConfig() : null;
    }

    @Override
    public ILbsStepConfig getLbsStepConfig(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getLbsStepConfig() : null;
    }

    @Override
    public IMediaDomainFrontingConfig getMediaDomainFrontingConfig(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getMediaDomainFrontingConfig() : null;
    }

    @Override
    public INervConfig getNervConfig(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getNervConfig() : null;
    }

    @Override
    public IProtoPaddingConfig getProtoPaddingConfig(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getProtoPaddingConfig() : null;
    }

    @Override
    public IRandomProtoConfig getRandomProtoConfig(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getRandomProtoConfig() : null;
    }

    @Override
    public ISock5Config getSock5Config(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getSock5Config() : null;
    }

    @Override
    public ITlsConfig getTlsConfig(int appId, int target) {
        // A target of 1 selects the LBS variant. Any other value selects the linkd variant.
        if (target == 1) {
            return appConfigs.containsKey(appId) ? appConfigs.get(appId).getLbsTlsConfig() : null;
        } else {
            return appConfigs.containsKey(appId) ? appConfigs.get(appId).getLinkdTlsConfig() : null;
        }
    }

    @Override
    public IVestBagConfig getVestBagConfig(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getVestBagConfig() : null;
    }

    @Override
    public IWebSocketConfig getWebSocketConfig(int appId, int target) {
        // A target of 1 selects the LBS variant. Any other value selects the linkd variant.
        if (target == 1) {
            return appConfigs.containsKey(appId) ? appConfigs.get(appId).getLbsWebSocketConfig() : null;
        } else {
            return appConfigs.containsKey(appId) ? appConfigs.get(appId).getLinkdWebSocketConfig() : null;
        }
    }

    @Override
    public IWebviewConfig getWebviewConfig(int appId, int target) {
        return appConfigs.containsKey(appId) ? appConfigs.get(appId).getWebviewConfig() : null;
    }

    @Override
    public void registerAppId(int appId, IDefOverwallConfig defConfig) {
        // This runs without the lock and is not forwarded to the delegate; a null defConfig makes
        // ConcurrentHashMap.put throw NullPointerException.
        appConfigs.put(appId, defConfig);
    }

    @Override
    public void setupClients(INetworkMonitor networkMonitor, IHttpRequestClient httpRequestClient, ILinkdRequestClient linkdRequestClient, IDomainFrontingRequestClient domainFrontingRequestClient, IFcmRequestClient fcmRequestClient) {
        synchronized (this) {
            // After attachment the clients go straight to the delegate and are not stored, so the
            // fields keep their pre-attachment values.
            if (delegateReady) {
                delegate.setupClients(networkMonitor, httpRequestClient, linkdRequestClient, domainFrontingRequestClient, fcmRequestClient);
            } else {
                this.networkMonitor = networkMonitor;
                this.httpRequestClient = httpRequestClient;
                this.linkdRequestClient = linkdRequestClient;
                this.domainFrontingRequestClient = domainFrontingRequestClient;
                this.fcmRequestClient = fcmRequestClient;
            }
        }
    }

    @Override
    public void loadingImmediately() {

    }

    @Override
    public void startLoading(int appId) {
        synchronized (this) {
            if (delegateReady) {
                delegate.startLoading(appId);
            } else {
                pendingLoadAppIds.add(appId);
            }
        }
    }

    @Override
    public void forceLoad(int appId) {

    }

    /**
     * Replays the buffered state into delegate and makes it the forwarding target; a null delegate
     * is ignored and buffering continues. Clients go first, then cache listeners, update listeners
     * and pending loads, so listeners are in place before any load starts. The delegate and the
     * flag are set last, so no call is forwarded before the replay ends.
     */
    public void attachDelegate(OverwallConfigManager delegate) {
        synchronized (this) {
            if (delegate != null) {

                // Clients are passed on only if a network monitor and at least one of the HTTP or
                // linkd clients were buffered; a monitor with both of those clients null is not
                // forwarded.
                if (networkMonitor != null && (httpRequestClient != null || linkdRequestClient != null)) {
                    delegate.setupClients(networkMonitor, httpRequestClient, linkdRequestClient, domainFrontingRequestClient, fcmRequestClient);
                }

                if (cacheLoadListeners != null && cacheLoadListeners.size() > 0) {
                    for (Map.Entry<Integer, IOverwallCacheListener> entry : cacheLoadListeners.entrySet()) {
                        delegate.addCacheLoadListener(entry.getKey(), entry.getValue());
                    }
                    // Clearing means a later attachDelegate call with another delegate does not
                    // receive these listeners again.
                    cacheLoadListeners.clear();
                }

                if (updateListeners != null && updateListeners.size() > 0) {
                    for (Map.Entry<Integer, IOverwallUpdateListener> entry : updateListeners.entrySet()) {
                        delegate.addUpdateListener(entry.getKey(), entry.getValue());
                    }
                    updateListeners.clear();
                }

                if (pendingLoadAppIds != null && pendingLoadAppIds.size() > 0) {
                    // Iterating a synchronizedList must be done while holding the list's own
                    // monitor, because its iterator is not synchronized.
                    synchronized (pendingLoadAppIds) {
                        for (Integer appId : pendingLoadAppIds) {
                            delegate.startLoading(appId);
                        }
                    }
                    pendingLoadAppIds.clear();
                }

                this.delegate = delegate;
                delegateReady = true;
            }
        }
    }

    /**
     * Registers every default config on newDelegate without clearing appConfigs. It is not
     * synchronized, and it does nothing for a null manager or when no app id is registered.
     */
    public void transferConfigsTo(OverwallConfigManager newDelegate) {
        if (newDelegate != null && null != appConfigs && appConfigs.size() > 0) {
            for (Map.Entry<Integer, IDefOverwallConfig> entry : appConfigs.entrySet()) {
                newDelegate.registerAppId(entry.getKey(), entry.getValue());
            }
        }
    }

    private static class InstanceHolder {
        private static final BufferedOverwallConfigManager sharedInstance = new BufferedOverwallConfigManager();
    }

}
