/*
 * Process-wide configuration for the web view layer, held by the single enum constant INSTANC.
 * Plain flags (debug, master switch, URL replacement, accurate host replacement, overwall,
 * statistics injection) and the pluggable download tunnel, URL scorer and cookie syncer are stored
 * here and read back through getters. Domain lists, the replacement mapping and reporting settings
 * are not stored here; they are handed straight to the DomainWhitelist, UrlReplacer,
 * WebReportSender and WebReporter singletons. BaseBridgeWebView reads the master switch on every
 * load.
 */
package sg.bigo.web;

import java.util.List;
import java.util.Map;

import sg.bigo.web.callback.DomainWhitelist;
import sg.bigo.web.overwall.tunnel.DefaultDownTunnel;
import sg.bigo.web.overwall.tunnel.DefaultScorer;
import sg.bigo.web.overwall.tunnel.DownTunnel;
import sg.bigo.web.overwall.tunnel.UrlScorer;
import sg.bigo.web.replace.UrlReplacer;
import sg.bigo.web.report.CookiesSyncer;
import sg.bigo.web.report.ReportInfo;
import sg.bigo.web.report.ReportListener;
import sg.bigo.web.report.WebReportSender;
import sg.bigo.web.report.WebReporter;

public enum WebViewSDK {
    INSTANC;

    /**
     * is debug mode enabled
     */
    private boolean isDebug = false;
    /**
     * Master switch for URL rewriting. BaseBridgeWebView checks it in every loadUrl and runs
     * UrlReplacer only while it is true. Defaults to on.
     */
    private boolean isAllSwitch = true;

    /**
     * enable or disable domain replacement strategy
     */
    private boolean enableReplace = false;
    private boolean hostReplaceAccurate = false;

    /**
     * Both list kinds go to the shared DomainWhitelist instance and are not kept in this enum, so
     * they apply to every web view in the process.
     */
    public void addBlackList(List<String> domains) {
        DomainWhitelist.getInstance().addBlockedDomains(domains);
    }

    public void addWhiteList(List<String> domains) {
        DomainWhitelist.getInstance().addAllowedDomains(domains);
    }

    public void addWhiteList(String... domains) {
        DomainWhitelist.getInstance().addAllowedDomains(domains);
    }

    /**
     * enable or disable overwall support
     */
    private boolean enableOverwall = false;
    /**
     * These defaults stay in use until setDownloadTunnel or setDownloadFilter replaces them. The
     * setters accept any value, including null.
     */
    private DownTunnel downloadTunnel = new DefaultDownTunnel();
    private UrlScorer downloadFilter = new DefaultScorer();

    /**
     * The mapping is owned by UrlReplacer. This getter and setUrlReplaceMapping only pass through
     * to that instance.
     */
    public Map<String, String> getReplaceMapping() {
        return UrlReplacer.getInstance().getMapping();
    }

    public void setReplaceMapping(Map<String, String> mapping) {
        UrlReplacer.getInstance().updateMapping(mapping);
    }

    public boolean isEnableReplace() {
        return enableReplace;
    }

    public void setEnableReplace(boolean enableReplace) {
        this.enableReplace = enableReplace;
    }

    public boolean isHostReplaceAccurate() {
        return hostReplaceAccurate;
    }

    public void setHostReplaceAccurate(boolean hostReplaceAccurate) {
        this.hostReplaceAccurate = hostReplaceAccurate;
    }

    public boolean isEnableOverwall() {
        return enableOverwall;
    }

    public void setEnableOverwall(boolean enableOverwall) {
        this.enableOverwall = enableOverwall;
    }

    public boolean isAllSwitch() {
        return isAllSwitch;
    }

    public void setAllSwitch(boolean allSwitch) {
        isAllSwitch = allSwitch;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public UrlScorer getDownloadFilter() {
        return downloadFilter;
    }

    public void setDownloadFilter(UrlScorer filter) {
        this.downloadFilter = filter;
    }

    public DownTunnel getDownloadTunnel() {
        return downloadTunnel;
    }

    public void setDownloadTunnel(DownTunnel tunnel) {
        this.downloadTunnel = tunnel;
    }

    /**
     * Reporting configuration is kept by WebReportSender and WebReporter, not by this enum.
     */
    public void setReportConfig(ReportInfo info) {
        WebReportSender.configure(info);
    }

    public void setReporter(ReportListener listener) {
        WebReporter.setDefaultListener(listener);
    }

    /**
     * whether to enable js statistics injection
     */
    private boolean mEnableStatisticInject = true;

    /**
     * Statistics injection defaults to enabled until it is turned off here.
     */
    public boolean isEnableStatisticInject() {
        return mEnableStatisticInject;
    }

    public void setEnableStatisticInject(boolean enableStatisticInject) {
        this.mEnableStatisticInject = enableStatisticInject;
    }

    /**
     * whether application needs synchronization of statistical cookies
     */
    private CookiesSyncer cookiesSyncer = null;

    /**
     * Returns null until setCookiesSyncer is called, so callers must handle a missing syncer.
     */
    public CookiesSyncer getCookiesSyncer() {
        return cookiesSyncer;
    }

    public void setCookiesSyncer(CookiesSyncer cookiesSyncer) {
        this.cookiesSyncer = cookiesSyncer;
    }
}
