/*
 * Holds the app's distribution channel and reads other packaged values (siteid, pre_install,
 * af_store) through WalleChannelReader. initChannel must run first for getChannel to return the
 * value it reads; until then, and when the read finds no channel, the channel stays "GooglePlay".
 */
package sg.bigo.stalar.util;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;

import app.log.Logger;

public class ChannelUtil {

    private static String channel = "GooglePlay";

    public static void initChannel(Context context) {
        Logger.debug("log-app-channel", System.currentTimeMillis() + " start read channel");
        // The timestamps logged before and after this read let the time spent reading be measured
        // from the log.
        channel = WalleChannelReader.getChannel(context, "GooglePlay");
        Logger.info("log-app-channel", System.currentTimeMillis() + " init channel:" + channel);
    }

    /**
     * A null context gives null. Otherwise the "siteid" value comes straight from
     * WalleChannelReader.get.
     */
    public static String getSiteId(Context context) {
        if (context == null) {
            return null;
        }
        return WalleChannelReader.get(context, "siteid");
    }

    public static String getPreInstall(Context context) {
        if (context == null) {
            return null;
        }
        return WalleChannelReader.get(context, "pre_install");
    }

    public static String getChannel() {
        return channel;
    }

    public static String getAfStore(Context context) {
        if (context == null) {
            return null;
        }
        return WalleChannelReader.get(context, "af_store");
    }
}
