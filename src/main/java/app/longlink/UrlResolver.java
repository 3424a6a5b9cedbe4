/*
 * Returns the url rewritten by HostIpUtil.rewriteHost when the switch is non-null and enabled,
 * else unchanged.
 */
package app.longlink;

import sg.bigo.bigohttp.pool.HostIpUtil;

public class UrlResolver {
    private String url;

    public UrlResolver(String url) {
        this.url = url;
    }

    public String resolve(EncryptSwitch switch_) {
        return switch_ != null && switch_.getEnabled() ? HostIpUtil.rewriteHost(this.url) : this.url;
    }
}
