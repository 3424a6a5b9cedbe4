/*
 * Abstract root of the default configuration, with one getter per section type. The Fcm, Http, Tls
 * and WebSocket section types each have two getters, one for lbs and one for linkd, so a caller
 * picks the role by the getter it calls, not by the type returned. Backup LBS and domain sections
 * are among those whose native-backed proxies appear in this package.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

@Keep
public abstract class IDefOverwallConfig {
    public abstract IBackupLbsConfig getBackupLbsConfig();

    public abstract IDomainConfig getDomainConfig();

    public abstract IDomainFrontingConfig getDomainFrontingConfig();

    public abstract IDomainWhiteListConfig getDomainWhiteListConfig();

    public abstract IExpireConfig getExpireConfig();

    public abstract IGFWProbeConfig getGFWProbeConfig();

    public abstract IHttpLbsConfig getHttpLbsConfig();

    /**
     * Same section type as getLinkdFcmConfig(); the getter name, not the returned type, tells lbs
     * and linkd settings apart.
     */
    public abstract IFcmConfig getLbsFcmConfig();

    public abstract IHttpConfig getLbsHttpConfig();

    public abstract ILbsStepConfig getLbsStepConfig();

    public abstract ITlsConfig getLbsTlsConfig();

    public abstract IWebSocketConfig getLbsWebSocketConfig();

    public abstract IFcmConfig getLinkdFcmConfig();

    public abstract IHttpConfig getLinkdHttpConfig();

    public abstract ITlsConfig getLinkdTlsConfig();

    public abstract IWebSocketConfig getLinkdWebSocketConfig();

    public abstract IMediaDomainFrontingConfig getMediaDomainFrontingConfig();

    public abstract INervConfig getNervConfig();

    public abstract IProtoPaddingConfig getProtoPaddingConfig();

    public abstract IRandomProtoConfig getRandomProtoConfig();

    public abstract ISock5Config getSock5Config();

    public abstract IVestBagConfig getVestBagConfig();

    public abstract IWebviewConfig getWebviewConfig();
}
