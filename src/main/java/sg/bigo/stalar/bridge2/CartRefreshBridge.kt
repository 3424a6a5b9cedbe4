/*
 * Sends a cart refresh request map to Flutter over TerraChannel and reports the parsed DefaultRes
 * reply through RefreshCartCallback.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.TerraChannel

internal abstract class CartRefreshBridge {

    // flutter_trigger
    fun notifyRefreshCart(req: DefaultReq, callback: Callback<DefaultRes?>?) {
        TerraChannel.sendObject(
            "pigeons://JavaScriptBridge/flutterNotifyRefreshCart",
            req.toMap(),
            RefreshCartCallback(callback)
        )
    }

}
