/*
 * Sends deeplink requests to Flutter over TerraChannel. openUrl and openAppLinks serialize the
 * same HandleDeeplinkReq but use different channel names and reply callbacks; each callback turns
 * a null or unparsable reply into onError -1.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.TerraChannel

abstract class DeeplinkBridge {

    // flutter_trigger
    fun openUrl(req: HandleDeeplinkReq, callback: Callback<DefaultRes?>?) {
        TerraChannel.sendObject(
            "pigeons://DeeplinkBridge/flutterOpenUrl",
            req.toMap(),
            OpenUrlCallback(
                callback
            )
        )
    }

    // flutter_trigger
    fun openAppLinks(req: HandleDeeplinkReq, callback: Callback<DefaultRes?>?) {
        TerraChannel.sendObject(
            "pigeons://DeeplinkBridge/flutterApplinksOpen",
            req.toMap(),
            AppLinksCallback(
                callback
            )
        )
    }

}
