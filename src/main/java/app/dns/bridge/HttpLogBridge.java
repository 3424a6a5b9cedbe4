package app.dns.bridge;

import app.log.Logger;

/**
 * The letter methods map to Logger levels: w to warn, x to debug, y to info, z to error.
 */
public class HttpLogBridge implements sg.bigo.bigohttp.b.x_2 {
    @Override
    public void w(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    @Override
    public void x(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    @Override
    public void y(String tag, String msg) {
        Logger.info(tag, msg);
    }

    @Override
    public void z(String tag, String msg) {
        Logger.error(tag, msg);
    }
}
