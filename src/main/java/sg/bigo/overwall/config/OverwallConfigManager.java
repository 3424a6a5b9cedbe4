package sg.bigo.overwall.config;

import android.os.Build;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * App config manager, held as a singleton
 */
@Keep
public abstract class OverwallConfigManager {
    /**
     * sInstance starts as the buffered manager, so instance() never returns null, even before
     * init. Calls made before init go to the buffer.
     */
    private static volatile OverwallConfigManager sInstance = BufferedOverwallConfigManager.instance();
    /**
     * This flag turns true only after sInstance already holds the native manager. Once it is true,
     * instance() reads without the lock.
     */
    private static volatile boolean sLoadedSo = false;
    /**
     * LOCK guards the hand-over in init. It also guards the reads in instance() while sLoadedSo is
     * still false.
     */
    private static final Object LOCK = new Object();

    /**
     * Create the native config manager for the app
     *
     * @param configProvider common config handed to the native manager
     * @param loggerProvider the logger for config manager
     * @param crcKey key handed to the native manager
     * @param cipher a cipher impl handed to the native manager
     * @return the current manager instance
     */
    public static OverwallConfigManager init(ICommonConfig configProvider,
                                             LoggerProvider loggerProvider,
                                             String crcKey,
                                             ICipher cipher) {
        OverwallConfigManager res = null;
        // Below API 21, a first UnsatisfiedLinkError leads to one more attempt. A second error
        // leaves init without touching sInstance or sLoadedSo. From API 21 on there is a single
        // attempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                res = CppProxy.init(configProvider, loggerProvider, crcKey, cipher);
            } catch (UnsatisfiedLinkError e) {
                res = CppProxy.init(configProvider, loggerProvider, crcKey, cipher);
            }
        } else {
            res = CppProxy.init(configProvider, loggerProvider, crcKey, cipher);
        }
        // When the native side returns null, the buffered manager stays current and init returns
        // it.
        if (res != null) {
            // hand the buffered state over to the native manager
            synchronized (LOCK) {
                // The buffered configs are transferred before the swap, inside the same lock. A
                // locked reader then never gets the native manager before those configs have
                // reached it.
                BufferedOverwallConfigManager.instance().transferConfigsTo(res);
                sInstance = res;
                // Both fields are volatile and sInstance is written first. A reader in instance()
                // that sees sLoadedSo true therefore also sees the native manager.
                sLoadedSo = true;
            }
            // The delegate is attached after the lock is released, so sInstance already points at
            // the native manager by then.
            BufferedOverwallConfigManager.instance().attachDelegate(res);
        }
        // This returns sInstance rather than res. It is the buffered manager when the native init
        // gave null.
        return sInstance;
    }

    /**
     * Get the config manager created with {@link OverwallConfigManager#init(ICommonConfig, LoggerProvider, String, ICipher)}
     *
     * @return created manager, or the buffered one if it wasn't created yet
     */
    public static OverwallConfigManager instance() {
        // until the native library is loaded, read under the lock so a concurrent init is observed
        if (!sLoadedSo) {
            // Under the lock this yields either the buffered manager or the native one, never a
            // state in between.
            synchronized (LOCK) {
                return sInstance;
            }
        } else {
            return sInstance;
        }
    }

    /**
     * Start loading the configs of the app
     */
    public abstract void startLoading(int appId);

    /**
     * Load configs immediately
     */
    public abstract void loadingImmediately();

    /**
     * Release the native manager
     */
    public static void destroy() {
        // Below API 21, a call that throws UnsatisfiedLinkError is made again, at most three times
        // in all. The third error reaches the caller. From API 21 on there is a single call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                CppProxy.destroy();
            } catch (UnsatisfiedLinkError e) {
                try {
                    CppProxy.destroy();
                } catch (UnsatisfiedLinkError ignored) {
                    // if still throwing UnsatisfiedLinkError, do it
                    CppProxy.destroy();
                }
            }
        } else {
            CppProxy.destroy();
        }
    }

    /**
     * Set if currently in foreground
     *
     * @param isForeground in foreground or not
     */
    public abstract void setForeground(boolean isForeground);

    /**
     * Register an app with its default config
     * @param appId appId to identify which app's configs
     * @param defConfig the app's default config
     */
    public abstract void registerAppId(int appId, IDefOverwallConfig defConfig);

    public abstract void forceLoad(int appId);

    /**
     * Every client is passed through to the native manager in one call, in this order.
     */
    public abstract void setupClients(INetworkMonitor networkMonitor,
                                      IHttpRequestClient httpRequestClient,
                                      ILinkdRequestClient linkdRequestClient,
                                      IDomainFrontingRequestClient localDomainFrontingClient,
                                      IFcmRequestClient fcmRequestClient);

    public abstract void addCacheLoadListener(int appId, IOverwallCacheListener cacheListener);

    public abstract void addUpdateListener(int appId, IOverwallUpdateListener updateListener);

    /**
     * Update the app's configs
     *
     * @param appId appId to identify which app's configs
     * @param json the configs as a string
     */
    public abstract void updateConfig(int appId, String json);

    /**
     * Get NERV config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the NERV config
     */
    public abstract INervConfig getNervConfig(int appId, int target);

    /**
     * Get Domain Fronting config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the Domain Fronting config
     */
    public abstract IDomainFrontingConfig getDomainFrontingConfig(int appId, int target);

    public abstract IDomainWhiteListConfig getDomainWhiteListConfig(int appId, int target);

    public abstract IHttpConfig getHttpConfig(int appId, int target);

    /**
     * Get Media Domain Fronting config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the Media Domain Fronting config
     */
    public abstract IMediaDomainFrontingConfig getMediaDomainFrontingConfig(int appId, int target);

    /**
     * Get Http LBS config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the Http LBS config
     */
    public abstract IHttpLbsConfig getHttpLbsConfig(int appId, int target);

    /**
     * Get LBS step config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the LBS step config
     */
    public abstract ILbsStepConfig getLbsStepConfig(int appId, int target);

    /**
     * Get FCM config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the FCM config
     */
    public abstract IFcmConfig getFcmConfig(int appId, int target);

    /**
     * Get SOCK5 config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the SOCK5 config
     */
    public abstract ISock5Config getSock5Config(int appId, int target);

    /**
     * Get WebView config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the WebView config
     */
    public abstract IWebviewConfig getWebviewConfig(int appId, int target);

    /**
     * Get Backup Lbs config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the Backup Lbs config
     */
    public abstract IBackupLbsConfig getBackupLbsConfig(int appId, int target);

    /**
     * Get Domain config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the Domain config
     */
    public abstract IDomainConfig getDomainConfig(int appId, int target);

    /**
     * Get WebSocket config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the WebSocket config
     */
    public abstract IWebSocketConfig getWebSocketConfig(int appId, int target);

    /**
     * Get Random Proto config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the Random Proto config
     */
    public abstract IRandomProtoConfig getRandomProtoConfig(int appId, int target);

    /**
     * Get Proto Padding config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the Proto Padding config
     */
    public abstract IProtoPaddingConfig getProtoPaddingConfig(int appId, int target);

    /**
     * Get TLS config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the TLS config
     */
    public abstract ITlsConfig getTlsConfig(int appId, int target);

    /**
     * Get GFW probe config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the GFW probe config
     */
    public abstract IGFWProbeConfig getGFWProbeConfig(int appId, int target);

    public abstract IVestBagConfig getVestBagConfig(int appId, int target);

    /**
     * Get version of config the appId corresponds to
     *
     * @param appId appId to identify which app's configs
     *
     * @return the version of config
     */
    public abstract int getOverwallConfigVersion(int appId);

    @Keep
    private static final class CppProxy extends OverwallConfigManager
    {
        /**
         * This is the handle to the native instance. It is never zero, because the constructor
         * rejects zero.
         */
        private final long nativeRef;
        /**
         * Set on the first destroy so the native instance is released at most once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Constructor not accessible
         *
         * @param nativeRef the reference to a native instance
         */
        private CppProxy(long nativeRef)
        {
            // A zero handle is refused here, so no proxy can forward a zero nativeRef.
            if (nativeRef == 0L) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        // instance ref can't be null
        public void _djinni_private_destroy()
        {
            // getAndSet makes the release happen once, even when destroy is called repeatedly,
            // from two threads, or again from finalize.
            if(!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // If nobody destroyed the proxy explicitly, the native instance is released when the
            // proxy is collected. The flag stops a second release.
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * These static natives are bound through JNI by class and method name. Renaming or moving
         * them breaks that binding.
         */
        public static native OverwallConfigManager init(ICommonConfig configProvider, LoggerProvider loggerProvider, String crcKey, ICipher cipher);

        public static native OverwallConfigManager instance();

        public static native void destroy();

		@Override
        public void startLoading(int appId)
        {
            // Below API 21, an UnsatisfiedLinkError triggers up to two more attempts, three in
            // all, and the third error propagates. From API 21 on the native call is made once.
            // Every method below follows this same pattern.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_startLoading(this.nativeRef, appId);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_startLoading(this.nativeRef, appId);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        native_startLoading(this.nativeRef, appId);
                    }
                }
            } else {
                native_startLoading(this.nativeRef, appId);
            }
        }
		@Override
        public void loadingImmediately()
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_loadingImmediately(this.nativeRef);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_loadingImmediately(this.nativeRef);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        native_loadingImmediately(this.nativeRef);
                    }
                }
            } else {
                native_loadingImmediately(this.nativeRef);
            }
        }
		@Override
        public void setForeground(boolean isForeground)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_setForeground(this.nativeRef, isForeground);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_setForeground(this.nativeRef, isForeground);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        native_setForeground(this.nativeRef, isForeground);
                    }
                }
            } else {
                native_setForeground(this.nativeRef, isForeground);
            }
        }
		@Override
        public void registerAppId(int appId, IDefOverwallConfig defConfig)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_registerAppId(this.nativeRef, appId, defConfig);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_registerAppId(this.nativeRef, appId, defConfig);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        native_registerAppId(this.nativeRef, appId, defConfig);
                    }
                }
            } else {
                native_registerAppId(this.nativeRef, appId, defConfig);
            }
        }
		@Override
        public void forceLoad(int appId)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_forceLoad(this.nativeRef, appId);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_forceLoad(this.nativeRef, appId);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        native_forceLoad(this.nativeRef, appId);
                    }
                }
            } else {
                native_forceLoad(this.nativeRef, appId);
            }
        }
		@Override
        public void setupClients(INetworkMonitor networkMonitor, IHttpRequestClient httpClient, ILinkdRequestClient linkdClient, IDomainFrontingRequestClient domainFrontingClient, IFcmRequestClient fcmRequestClient)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_setupClients(this.nativeRef, networkMonitor, httpClient, linkdClient, domainFrontingClient, fcmRequestClient);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_setupClients(this.nativeRef, networkMonitor, httpClient, linkdClient, domainFrontingClient, fcmRequestClient);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        native_setupClients(this.nativeRef, networkMonitor, httpClient, linkdClient, domainFrontingClient, fcmRequestClient);
                    }
                }
            } else {
                native_setupClients(this.nativeRef, networkMonitor, httpClient, linkdClient, domainFrontingClient, fcmRequestClient);
            }
        }
		@Override
        public void addCacheLoadListener(int appId, IOverwallCacheListener listener)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_addCacheLoadListener(this.nativeRef, appId, listener);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_addCacheLoadListener(this.nativeRef, appId, listener);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        native_addCacheLoadListener(this.nativeRef, appId, listener);
                    }
                }
            } else {
                native_addCacheLoadListener(this.nativeRef, appId, listener);
            }
        }
		@Override
        public void addUpdateListener(int appId, IOverwallUpdateListener updateListener)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_addUpdateListener(this.nativeRef, appId, updateListener);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_addUpdateListener(this.nativeRef, appId, updateListener);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        native_addUpdateListener(this.nativeRef, appId, updateListener);
                    }
                }
            } else {
                native_addUpdateListener(this.nativeRef, appId, updateListener);
            }
        }
		@Override
        public void updateConfig(int appId, String json)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    native_updateConfig(this.nativeRef, appId, json);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        native_updateConfig(this.nativeRef, appId, json);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        native_updateConfig(this.nativeRef, appId, json);
                    }
                }
            } else {
                native_updateConfig(this.nativeRef, appId, json);
            }
        }
		/**
		 * The native result is returned as is. No null check or copy is made on the Java side.
		 */
		@Override
        public INervConfig getNervConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getNervConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getNervConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getNervConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getNervConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IDomainFrontingConfig getDomainFrontingConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getDomainFrontingConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getDomainFrontingConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getDomainFrontingConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getDomainFrontingConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IDomainWhiteListConfig getDomainWhiteListConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getDomainWhiteListConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getDomainWhiteListConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getDomainWhiteListConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getDomainWhiteListConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IHttpConfig getHttpConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getHttpConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getHttpConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getHttpConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getHttpConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IMediaDomainFrontingConfig getMediaDomainFrontingConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getMediaDomainFrontingConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getMediaDomainFrontingConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getMediaDomainFrontingConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getMediaDomainFrontingConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IHttpLbsConfig getHttpLbsConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getHttpLbsConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getHttpLbsConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getHttpLbsConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getHttpLbsConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public ILbsStepConfig getLbsStepConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getLbsStepConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getLbsStepConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getLbsStepConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getLbsStepConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IFcmConfig getFcmConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getFcmConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getFcmConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getFcmConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getFcmConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public ISock5Config getSock5Config(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getSock5Config(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getSock5Config(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getSock5Config(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getSock5Config(this.nativeRef, appId, target);
            }
        }
		@Override
        public IWebviewConfig getWebviewConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getWebviewConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getWebviewConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getWebviewConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getWebviewConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IBackupLbsConfig getBackupLbsConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getBackupLbsConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getBackupLbsConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getBackupLbsConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getBackupLbsConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IDomainConfig getDomainConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getDomainConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getDomainConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getDomainConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getDomainConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IWebSocketConfig getWebSocketConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getWebSocketConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getWebSocketConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getWebSocketConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getWebSocketConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IRandomProtoConfig getRandomProtoConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getRandomProtoConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getRandomProtoConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getRandomProtoConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getRandomProtoConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IProtoPaddingConfig getProtoPaddingConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getProtoPaddingConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getProtoPaddingConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getProtoPaddingConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getProtoPaddingConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public ITlsConfig getTlsConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getTlsConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getTlsConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getTlsConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getTlsConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IGFWProbeConfig getGFWProbeConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getGFWProbeConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getGFWProbeConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getGFWProbeConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getGFWProbeConfig(this.nativeRef, appId, target);
            }
        }
		@Override
        public IVestBagConfig getVestBagConfig(int appId, int target)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getVestBagConfig(this.nativeRef, appId, target);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getVestBagConfig(this.nativeRef, appId, target);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getVestBagConfig(this.nativeRef, appId, target);
                    }
                }
            } else {
                return native_getVestBagConfig(this.nativeRef, appId, target);
            }
        }
		@Override
		public int getOverwallConfigVersion(int appId)
		{
            // The version comes straight from the native side for this appId, with the same retry
            // pattern as the other calls.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    return native_getOverwallConfigVersion(this.nativeRef, appId);
                } catch (UnsatisfiedLinkError e) {
                    try {
                        return native_getOverwallConfigVersion(this.nativeRef, appId);
                    } catch (UnsatisfiedLinkError ignored) {
                        // if still throwing UnsatisfiedLinkError, do it
                        return native_getOverwallConfigVersion(this.nativeRef, appId);
                    }
                }
            } else {
                return native_getOverwallConfigVersion(this.nativeRef, appId);
            }
		}

        /**
         * Each native method takes the handle explicitly instead of reading the field on the
         * native side.
         */
        private native INervConfig native_getNervConfig(long _nativeRef, int appId, int target);

        private native IDomainFrontingConfig native_getDomainFrontingConfig(long _nativeRef, int appId, int target);

        private native IDomainWhiteListConfig native_getDomainWhiteListConfig(long _nativeRef, int appId, int target);

        private native IHttpConfig native_getHttpConfig(long _nativeRef, int appId, int target);

        private native IMediaDomainFrontingConfig native_getMediaDomainFrontingConfig(long _nativeRef, int appId, int target);

        private native IHttpLbsConfig native_getHttpLbsConfig(long _nativeRef, int appId, int target);

        private native ILbsStepConfig native_getLbsStepConfig(long _nativeRef, int appId, int target);

        private native IFcmConfig native_getFcmConfig(long _nativeRef, int appId, int target);

        private native ISock5Config native_getSock5Config(long _nativeRef, int appId, int target);

        private native IWebviewConfig native_getWebviewConfig(long _nativeRef, int appId, int target);

        private native IBackupLbsConfig native_getBackupLbsConfig(long _nativeRef, int appId, int target);

        private native IDomainConfig native_getDomainConfig(long _nativeRef, int appId, int target);

        private native IWebSocketConfig native_getWebSocketConfig(long _nativeRef, int appId, int target);

        private native IRandomProtoConfig native_getRandomProtoConfig(long _nativeRef, int appId, int target);

        private native IProtoPaddingConfig native_getProtoPaddingConfig(long _nativeRef, int appId, int target);

        private native ITlsConfig native_getTlsConfig(long _nativeRef, int appId, int target);

        private native IGFWProbeConfig native_getGFWProbeConfig(long _nativeRef, int appId, int target);

        private native IVestBagConfig native_getVestBagConfig(long _nativeRef, int appId, int target);

        private native void native_startLoading(long _nativeRef, int appId);

        private native void native_loadingImmediately(long _nativeRef);

        private native void native_setForeground(long _nativeRef, boolean isForeground);

        private native void native_registerAppId(long _nativeRef, int appId, IDefOverwallConfig defConfig);

        private native void native_forceLoad(long _nativeRef, int appId);

        private native void native_setupClients(long _nativeRef, INetworkMonitor networkMonitor, IHttpRequestClient httpClient, ILinkdRequestClient linkdClient, IDomainFrontingRequestClient domainFrontingClient, IFcmRequestClient fcmClient);

        private native void native_addCacheLoadListener(long _nativeRef, int appId, IOverwallCacheListener listener);

        private native void native_addUpdateListener(long _nativeRef, int appId, IOverwallUpdateListener updateListener);

        private native void native_updateConfig(long _nativeRef, int appId, String json);

        private native int native_getOverwallConfigVersion(long _nativeRef, int appId);
    }
}
