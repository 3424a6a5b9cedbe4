/*
 * Routes BigoHttp's log output into the app's Logger; BigoHttpClient installs one through
 * setLogger when it initialises BigoHttp.
 */
package app.dns.bridge;

import app.log.Logger;

/**
 * Forwards each level to the Logger method of the same level.
 */
public class HttpLogBridge implements sg.bigo.bigohttp.callbacks.EventReporter {
    @Override
    public void logWarn(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    @Override
    public void logDebug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    @Override
    public void logInfo(String tag, String msg) {
        Logger.info(tag, msg);
    }

    @Override
    public void logError(String tag, String msg) {
        Logger.error(tag, msg);
    }
}
