/*
 * Sends a push-click request outward over TerraChannel and turns the untyped reply back into a
 * DefaultRes for an optional caller callback.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.TerraChannel

abstract class PushClickBridge {

  fun sendPushClick(req: PushClickReq, callback: Callback<DefaultRes>?) {
    TerraChannel.sendObject(
      "pigeons://PushBridge/flutterPushClick",
      req.toMap(), PushClickCallback(callback)
    )
  }

  class PushClickCallback(private val callback: Callback<DefaultRes>?) : ObjectCallback {
    override fun success(o: Any?) {
      val res = DefaultRes.fromMap(o as HashMap<*, *>?)
      if (null != res) {
        callback?.success(res)
      } else {
        // A reply the parser rejects becomes an error with code -1; with no callback, both replies
        // and errors are dropped.
        callback?.onError("parse res error cause res is null", -1)
      }
    }

    override fun onError(s: String?, i: Int) {
      callback?.onError(s, i)
    }
  }
}
