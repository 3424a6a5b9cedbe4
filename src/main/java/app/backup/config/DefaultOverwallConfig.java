/*
 * Bundles one default instance of each sub-config and hands them out through the getters. Every
 * field is created when the object is built, so no getter returns null unless a subclass sets that
 * field to null. The LBS and linkd getters for FCM, HTTP, TLS and WebSocket return the same
 * object, so a change made through one side is seen through the other. The class is abstract; a
 * concrete subclass supplies the rest and may replace any protected field. A reference a caller
 * fetched before such a replacement still points to the old object.
 */
package app.backup.config;

import sg.bigo.overwall.config.IBackupLbsConfig;
import sg.bigo.overwall.config.IDefOverwallConfig;
import sg.bigo.overwall.config.IDomainConfig;
import sg.bigo.overwall.config.IDomainFrontingConfig;
import sg.bigo.overwall.config.IDomainWhiteListConfig;
import sg.bigo.overwall.config.IExpireConfig;
import sg.bigo.overwall.config.IFcmConfig;
import sg.bigo.overwall.config.IGFWProbeConfig;
import sg.bigo.overwall.config.IHttpConfig;
import sg.bigo.overwall.config.IHttpLbsConfig;
import sg.bigo.overwall.config.ILbsStepConfig;
import sg.bigo.overwall.config.IMediaDomainFrontingConfig;
import sg.bigo.overwall.config.INervConfig;
import sg.bigo.overwall.config.IProtoPaddingConfig;
import sg.bigo.overwall.config.IRandomProtoConfig;
import sg.bigo.overwall.config.ISock5Config;
import sg.bigo.overwall.config.ITlsConfig;
import sg.bigo.overwall.config.IVestBagConfig;
import sg.bigo.overwall.config.IWebSocketConfig;
import sg.bigo.overwall.config.IWebviewConfig;

public abstract class DefaultOverwallConfig extends IDefOverwallConfig {
    /**
     * Shared by getLbsFcmConfig and getLinkdFcmConfig; replacing this field changes what both
     * return.
     */
    protected IFcmConfig fcmConfig = new DefaultFcmConfig();
    /**
     * Shared by the LBS and linkd HTTP getters, so both read the same random IP lists and string
     * pools.
     */
    protected IHttpConfig httpConfig = new DefaultHttpConfig();
    /**
     * Shared by the LBS and linkd TLS getters; both sides see the same cert strings and IP lists.
     */
    protected ITlsConfig tlsConfig = new DefaultTlsConfig();
    protected IRandomProtoConfig randomProtoConfig = new DefaultRandomProtoConfig();
    protected IBackupLbsConfig backupLbsConfig = new BackupLbsConfig();
    protected IDomainConfig domainConfig = new DefaultDomainConfig();
    protected IHttpLbsConfig httpLbsConfig = new DefaultHttpLbsConfig();
    protected ISock5Config sock5Config = new DefaultSock5Config();
    protected IWebviewConfig webviewConfig = new DefaultWebviewConfig();
    /**
     * getProtoPaddingConfig returns this instance; the nerv config's getPadding is separate and
     * returns null.
     */
    protected IProtoPaddingConfig protoPaddingConfig = new DefaultProtoPaddingConfig();
    protected IExpireConfig expireConfig = new DefaultExpireConfig();
    protected IDomainFrontingConfig domainFrontingConfig = new DefaultDomainFrontingConfig();
    /**
     * Shared by the LBS and linkd WebSocket getters, which therefore return one domain list.
     */
    protected IWebSocketConfig webSocketConfig = new DefaultWebSocketConfig();
    protected IMediaDomainFrontingConfig mediaDomainFrontingConfig = new DefaultMediaDomainFrontingConfig();
    protected INervConfig nervConfig = new DefaultNervConfig();
    protected IVestBagConfig vestBagConfig = new DefaultVestBagConfig();
    protected IGFWProbeConfig gfwProbeConfig = new DefaultGfwProbeConfig();
    protected ILbsStepConfig lbsStepConfig = new DefaultLbsStepConfig();
    protected IDomainWhiteListConfig domainWhiteListConfig = new DefaultDomainWhiteListConfig();

    @Override
    public IBackupLbsConfig getBackupLbsConfig() {
        return backupLbsConfig;
    }

    @Override
    public IDomainConfig getDomainConfig() {
        return domainConfig;
    }

    @Override
    public IDomainFrontingConfig getDomainFrontingConfig() {
        return domainFrontingConfig;
    }

    @Override
    public IDomainWhiteListConfig getDomainWhiteListConfig() {
        return domainWhiteListConfig;
    }

    @Override
    public IExpireConfig getExpireConfig() {
        return expireConfig;
    }

    @Override
    public IGFWProbeConfig getGFWProbeConfig() {
        return gfwProbeConfig;
    }

    @Override
    public IHttpLbsConfig getHttpLbsConfig() {
        return httpLbsConfig;
    }

    /**
     * Returns the same object as getLinkdFcmConfig; there is no separate LBS copy.
     */
    @Override
    public IFcmConfig getLbsFcmConfig() {
        return fcmConfig;
    }

    /**
     * Returns the same object as getLinkdHttpConfig.
     */
    @Override
    public IHttpConfig getLbsHttpConfig() {
        return httpConfig;
    }

    @Override
    public ILbsStepConfig getLbsStepConfig() {
        return lbsStepConfig;
    }

    @Override
    public ITlsConfig getLbsTlsConfig() {
        return tlsConfig;
    }

    @Override
    public IWebSocketConfig getLbsWebSocketConfig() {
        return webSocketConfig;
    }

    @Override
    public IFcmConfig getLinkdFcmConfig() {
        return fcmConfig;
    }

    @Override
    public IHttpConfig getLinkdHttpConfig() {
        return httpConfig;
    }

    @Override
    public ITlsConfig getLinkdTlsConfig() {
        return tlsConfig;
    }

    @Override
    public IWebSocketConfig getLinkdWebSocketConfig() {
        return webSocketConfig;
    }

    @Override
    public IMediaDomainFrontingConfig getMediaDomainFrontingConfig() {
        return mediaDomainFrontingConfig;
    }

    @Override
    public INervConfig getNervConfig() {
        return nervConfig;
    }

    @Override
    public IProtoPaddingConfig getProtoPaddingConfig() {
        return protoPaddingConfig;
    }

    @Override
    public IRandomProtoConfig getRandomProtoConfig() {
        return randomProtoConfig;
    }

    @Override
    public ISock5Config getSock5Config() {
        return sock5Config;
    }

    @Override
    public IVestBagConfig getVestBagConfig() {
        return vestBagConfig;
    }

    @Override
    public IWebviewConfig getWebviewConfig() {
        return webviewConfig;
    }
}
