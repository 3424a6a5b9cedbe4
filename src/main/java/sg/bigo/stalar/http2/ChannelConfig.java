package sg.bigo.stalar.http2;

/**
 * http2 chanel config
 */
public interface ChannelConfig {

    /**
     * @return app id carried by linkd http requests
     */
    int getAppId();

    /**
     * @return client ip
     */
    String getClientIp();
}
